// Stand-in for the provincial freight-monitoring platform's SDK (not served): only what is called.
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnSendResultListener {
    void onSuccess(List<ShippingNoteInfo> infos);

    void onFailure(String errorCode, String errorMsg, List<ShippingNoteInfo> infos);
}
