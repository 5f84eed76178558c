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
        if (refused(listener)) return;
        start(context, infos, listener);
    }

    public static void start(Context context, ShippingNoteInfo[] infos, OnResultListener listener) {
        String error = check(infos, false);
        if (error != null) {
            listener.onFailure("100003", error);
            return;
        }
        for (ShippingNoteInfo info : infos) started.add(info.getShippingNoteNumber());
        listener.onSuccess(reported(infos));
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] infos, OnResultListener listener) {
        if (refused(listener)) return;
        stop(context, infos, listener);
    }

    public static void stop(Context context, ShippingNoteInfo[] infos, OnResultListener listener) {
        String error = check(infos, true);
        if (error != null) {
            listener.onFailure("100004", error);
            return;
        }
        for (ShippingNoteInfo info : infos) started.remove(info.getShippingNoteNumber());
        listener.onSuccess(reported(infos));
    }

    public static void send(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] infos, OnSendResultListener listener) {
        String error = authenticated ? check(infos, true) : "未鉴权";
        if (error != null) {
            listener.onFailure(authenticated ? "100004" : "100002", error, Arrays.asList(infos));
            return;
        }
        listener.onSuccess(reported(infos));
    }

    private static boolean refused(OnResultListener listener) {
        if (!authenticated) listener.onFailure("100002", "未鉴权");
        return !authenticated;
    }

    /** A message when a waybill is empty, or is started when it must not be (or the reverse). */
    private static String check(ShippingNoteInfo[] infos, boolean mustBeStarted) {
        for (ShippingNoteInfo info : infos) {
            String number = info.getShippingNoteNumber();
            if (TextUtils.isEmpty(number)) return "运单号不能为空";
            if (started.contains(number) != mustBeStarted) {
                return "运单" + number + (mustBeStarted ? "未开始" : "已开始");
            }
        }
        return null;
    }

    private static List<ShippingNoteInfo> reported(ShippingNoteInfo[] infos) {
        for (ShippingNoteInfo info : infos) info.setInterval(REPORT_INTERVAL);
        return Arrays.asList(infos);
    }
}
