/*
 * Checks the plugin's replies through FlutterHost, parsing each JSON string reply with fastjson.
 * The tests cover the platform version and unknown methods, init with and without keys, start,
 * send and stop of one waybill with their refusal codes, and getLocation answered from simulated
 * GPS. @Before builds a fresh host per test, so tests that need it call init themselves.
 */
package com.dradeto.location_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationReportPluginTest {
    private FlutterHost host;

    @Before
    public void attach() {
        host = new FlutterHost(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Expects a String reply given during the call and returns its "code" field.
     */
    private String code(String method, Object arguments) {
        return JSONObject.parseObject((String) host.call(method, arguments)).getString("code");
    }

    /**
     * A minimal waybill: vehicle number, shipping note number and start latitude only.
     */
    private static Map<String, Object> waybill(String number) {
        Map<String, Object> map = new HashMap<>();
        map.put("vehicleNumber", "京A12345");
        map.put("shippingNoteNumber", number);
        map.put("startLatitude", 39.9);
        return map;
    }

    private void init() {
        Map<String, String> keys = new HashMap<>();
        // Any of these four keys with non-empty values are accepted with code 200.
        for (String key : new String[]{"appIdAndroid", "appSecurityAndroid", "enterpriseSenderCode", "environment"}) {
            keys.put(key, key + "-value");
        }
        assertEquals("200", code("init", keys));
    }

    @Test
    public void platformVersionAndUnknownMethod() {
        assertEquals("Android " + Build.VERSION.RELEASE, host.call("getPlatformVersion", null));
        // FlutterHost records notImplemented as the string "notImplemented".
        assertEquals("notImplemented", host.call("noSuchMethod", null));
    }

    @Test
    public void initRefusedWithoutKeys() {
        JSONObject reply = JSONObject.parseObject((String) host.call("init", new HashMap<String, String>()));
        // An empty key map is refused with 800003, and the message is prefixed with 100001.
        assertEquals("800003", reply.getString("code"));
        assertEquals("100001鉴权参数不能为空", reply.getString("message"));
    }

    @Test
    public void startSendStopOneWaybill() {
        init();
        List<Map<String, Object>> list = Collections.singletonList(waybill("YD-1"));
        JSONObject started = JSONObject.parseObject((String) host.call("start", list));
        // start echoes the waybill and replies code 200, time 300 and serial number 0000.
        assertEquals(Arrays.asList("200", "300", "京A12345", "YD-1", "0000"), Arrays.asList(started.getString("code"),
                started.getString("time"), started.getString("vehicleNumber"), started.getString("shippingNoteNumber"),
                started.getString("serialNumber")));
        JSONObject sent = JSONObject.parseObject((String) host.call("send", Collections.singletonMap("shippingNoteNumber", "YD-1")));
        assertEquals("200 300", sent.getString("code") + " " + sent.getString("time"));
        JSONObject stopped = JSONObject.parseObject((String) host.call("stop", list));
        // After stop the time is -1.
        assertEquals("200 -1", stopped.getString("code") + " " + stopped.getString("time"));
    }

    @Test
    public void refusalsAreEncoded() {
        init();
        List<Map<String, Object>> list = Collections.singletonList(waybill("YD-2"));
        // Before any start, stop gives 201 and send gives 202 with time -1. A second start of the
        // same waybill gives 100003, and an empty list gives no reply during the call.
        assertEquals("201", code("stop", list));
        JSONObject sendRefused = JSONObject.parseObject((String) host.call("send", Collections.singletonMap("shippingNoteNumber", "YD-2")));
        assertEquals("202 -1", sendRefused.getString("code") + " " + sendRefused.getString("time"));
        assertEquals("200", code("start", list));
        assertEquals("100003", code("start", list));
        assertNull(host.call("start", Collections.emptyList()));
    }

    @Test
    public void getLocationAnswersOneGpsFix() throws InterruptedException {
        // getLocation has not replied yet; its answer comes only once GPS positions arrive.
        assertNull(host.call("getLocation", null));
        JSONObject reply = JSONObject.parseObject((String) host.feedGpsFixes());
        assertEquals("200", reply.getString("code"));
        JSONObject data = reply.getJSONObject("data");
        // AMap answers GCJ-02 coordinates, a few hundred metres from the GPS fix.
        assertEquals(39.9042, Double.parseDouble(data.getString("lat")), 0.02);
        assertEquals(116.4074, Double.parseDouble(data.getString("lon")), 0.02);
        // data must hold exactly these seven keys, no more and no fewer.
        assertEquals(new HashSet<>(Arrays.asList("lat", "lon", "province", "city", "country", "street", "cityCode")),
                data.keySet());
    }
}
