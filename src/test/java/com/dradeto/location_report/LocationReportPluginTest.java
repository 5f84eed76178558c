package com.dradeto.location_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationReportPluginTest {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final List<Object> replies = new ArrayList<>();

    /** The engine's part: attaches the plugin to the messenger and to an Activity. */
    @Before
    public void attach() {
        LocationReportPlugin plugin = new LocationReportPlugin();
        plugin.onAttachedToEngine(new FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToActivity(() -> activity);
    }

    /** Sends a call on the plugin's channel; the reply, or null when none came. */
    private Object call(String method, Object arguments) {
        replies.clear();
        messenger.send("location_report", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        assertTrue(replies.size() <= 1);
        return replies.isEmpty() ? null : replies.get(0);
    }

    private JSONObject json(String method, Object arguments) {
        return JSONObject.parseObject((String) call(method, arguments));
    }

    private static Map<String, Object> waybill(String number) {
        Map<String, Object> map = new HashMap<>();
        map.put("driverName", "王师傅");
        map.put("vehicleNumber", "京A12345");
        map.put("shippingNoteNumber", number);
        map.put("startLongitude", 116.4);
        map.put("startLatitude", 39.9);
        return map;
    }

    private void init() {
        Map<String, String> keys = new HashMap<>();
        for (String key : new String[]{"appIdAndroid", "appSecurityAndroid", "enterpriseSenderCode", "environment"}) {
            keys.put(key, key + "-value");
        }
        assertEquals("200", json("init", keys).getString("code"));
    }

    @Test
    public void platformVersionAndUnknownMethod() {
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
        assertEquals("notImplemented", call("noSuchMethod", null));
    }

    @Test
    public void initRefusedWithoutKeys() {
        JSONObject reply = json("init", new HashMap<String, String>());
        assertEquals("800003", reply.getString("code"));
        assertTrue(reply.getString("message").startsWith("100001"));
    }

    @Test
    public void startSendStopOneWaybill() {
        init();
        List<Map<String, Object>> list = Collections.singletonList(waybill("YD-1"));
        JSONObject started = json("start", list);
        assertEquals("200", started.getString("code"));
        assertEquals("300", started.getString("time"));
        assertEquals("京A12345", started.getString("vehicleNumber"));
        assertEquals("0000", started.getString("serialNumber"));

        Map<String, String> flat = new HashMap<>();
        flat.put("vehicleNumber", "京A12345");
        flat.put("shippingNoteNumber", "YD-1");
        JSONObject sent = json("send", flat);
        assertEquals("200", sent.getString("code"));
        assertEquals("300", sent.getString("time"));

        JSONObject stopped = json("stop", list);
        assertEquals("200", stopped.getString("code"));
        assertEquals("-1", stopped.getString("time"));
    }

    @Test
    public void refusalsAreEncoded() {
        init();
        List<Map<String, Object>> list = Collections.singletonList(waybill("YD-2"));
        assertEquals("201", json("stop", list).getString("code"));
        Map<String, String> flat = Collections.singletonMap("shippingNoteNumber", "YD-2");
        JSONObject sendRefused = json("send", flat);
        assertEquals("202", sendRefused.getString("code"));
        assertEquals("-1", sendRefused.getString("time"));
        call("start", list);
        JSONObject again = json("start", list);
        assertEquals("100003", again.getString("code"));
        assertTrue(again.getString("message").startsWith("100003"));
        assertEquals(null, call("start", Collections.emptyList()));
    }

    @Test
    public void getLocationAnswersOneGpsFix() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        call("getLocation", null);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9042);
            fix.setLongitude(116.4074);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(1, replies.size());
        JSONObject reply = JSONObject.parseObject((String) replies.get(0));
        assertEquals("200", reply.getString("code"));
        JSONObject data = reply.getJSONObject("data");
        // AMap answers GCJ-02 coordinates, a few hundred metres from the GPS fix.
        assertEquals(39.9042, Double.parseDouble(data.getString("lat")), 0.02);
        assertEquals(116.4074, Double.parseDouble(data.getString("lon")), 0.02);
        assertEquals(new HashSet<>(Arrays.asList("lat", "lon", "province", "city", "country", "street", "cityCode")),
                data.keySet());
    }
}
