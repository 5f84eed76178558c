// Stand-in for the provincial freight-monitoring platform's SDK (not served): it keeps the state the
// calls imply (authentication, waybills started) and answers through the listeners, without the
// platform's network side.
package com.hdgq.locationlib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationOpenApi {
    /** The platform's report interval in ms, handed back with each success. */
    private static final long REPORT_INTERVAL = 5 * 60 * 1000;
    private static boolean authenticated;
    private static final Set<String> started = new HashSet<>();

    public static void auth(Activity activity, String appId, String appSecurity, String enterpriseSenderCode,
                            String environment, OnResultListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity) || TextUtils.isEmpty(enterpriseSenderCode)
                || TextUtils.isEmpty(environment)) {
            listener.onFailure("100001", "鉴权参数不能为空");
            return;
        }
        authenticated = true;
        listener.onSuccess(Collections.emptyList());
    }

    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] infos, OnResultListener listener) {
        if (authenticated) start(context, infos, listener);
        else listener.onFailure("100002", "未鉴权");
    }

    public static void start(Context context, ShippingNoteInfo[] infos, OnResultListener listener) {
        if (inState(infos, false)) {
            for (ShippingNoteInfo info : infos) started.add(info.shippingNoteNumber);
            listener.onSuccess(reported(infos));
        } else {
            listener.onFailure("100003", "运单已开始");
        }
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] infos, OnResultListener listener) {
        if (authenticated) stop(context, infos, listener);
        else listener.onFailure("100002", "未鉴权");
    }

    public static void stop(Context context, ShippingNoteInfo[] infos, OnResultListener listener) {
        if (inState(infos, true)) {
            for (ShippingNoteInfo info : infos) started.remove(info.shippingNoteNumber);
            listener.onSuccess(reported(infos));
        } else {
            listener.onFailure("100004", "运单未开始");
        }
    }

    public static void send(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] infos, OnSendResultListener listener) {
        if (!authenticated) listener.onFailure("100002", "未鉴权", Arrays.asList(infos));
        else if (!inState(infos, true)) listener.onFailure("100004", "运单未开始", Arrays.asList(infos));
        else listener.onSuccess(reported(infos));
    }

    private static boolean inState(ShippingNoteInfo[] infos, boolean isStarted) {
        for (ShippingNoteInfo info : infos) {
            if (started.contains(info.shippingNoteNumber) != isStarted) return false;
        }
        return true;
    }

    private static List<ShippingNoteInfo> reported(ShippingNoteInfo[] infos) {
        for (ShippingNoteInfo info : infos) info.interval = REPORT_INTERVAL;
        return Arrays.asList(infos);
    }
}
