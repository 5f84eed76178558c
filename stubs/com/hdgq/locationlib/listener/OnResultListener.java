// Stand-in for the provincial freight-monitoring platform's SDK (not served): only what is called.
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnResultListener {
    /** The older SDK's success, without the infos. */
    default void onSuccess() {
    }

    default void onSuccess(List<ShippingNoteInfo> infos) {
        onSuccess();
    }

    void onFailure(String errorCode, String errorMsg);
}
