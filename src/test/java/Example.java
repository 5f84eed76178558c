/*
 * Runs three demos under Robolectric in one test and prints each result instead of asserting it.
 * The first demo sends calls to the Flutter location plugin through FlutterHost. The second drives
 * RNModule's location and face check against the local face server from ReactHost. The third
 * inserts, queries and deletes through MyProvider's content URIs. The @Config shadows SoLoader and
 * WritableNativeMap and instruments the RN bridge packages, so RN's Java half runs on the JVM.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.dradeto.location_report.FlutterHost;
import com.sun.net.httpserver.HttpServer;
import com.sydebex.module.RNModule;
import com.sydebex.module.RNPackage;
import com.sydebex.module.ReactHost;
import com.sydebex.provider.MyProvider;
import com.sydebex.provider.MyProviderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example (README: mvn -q test -Dtest=Example): does the part of the Flutter engine, of the React
 * Native host and of the camera app, and prints what each job answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.facebook.react.bridge", "com.facebook.jni", "com.facebook.soloader"},
        shadows = {ReactHost.ShadowSoLoader.class, ReactHost.ShadowWritableNativeMap.class})
public class Example {
    // One activity serves all three demos. RNModule.initTrackSDK and the face check's started
    // screens are recorded on it.
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void run() throws Exception {
        flutterPlugin();
        reactNativeModule();
        contentProvider();
    }

    private void flutterPlugin() throws InterruptedException {
        FlutterHost flutter = new FlutterHost(activity);
        Map<String, String> keys = new HashMap<>();
        // init replies 200 when these four keys are given; the plugin test shows an empty map
        // refused with 800003.
        for (String key : new String[]{"appIdAndroid", "appSecurityAndroid", "enterpriseSenderCode", "environment"}) {
            keys.put(key, "example-" + key);
        }
        Map<String, Object> waybill = new HashMap<>();
        waybill.put("driverName", "王师傅");
        waybill.put("vehicleNumber", "京A12345");
        waybill.put("shippingNoteNumber", "YD20261216001");
        waybill.put("startLongitude", 116.4074);
        waybill.put("startLatitude", 39.9042);
        List<Object> list = Collections.singletonList(waybill);
        // Each row pairs a method with its argument: start and stop take a list of waybills, send
        // takes one waybill, and the rest take null.
        Object[][] calls = {{"getPlatformVersion", null}, {"init", keys}, {"start", list}, {"send", waybill},
                {"stop", list}, {"getLocation", null}, {"getBattery", null}};
        for (Object[] call : calls) {
            Object reply = flutter.call((String) call[0], call[1]);
            // getLocation gives no reply during the call, so the reply printed is the one that
            // feedGpsFixes waits for.
            if (call[0].equals("getLocation")) reply = flutter.feedGpsFixes();
            System.out.println("Flutter " + call[0] + " -> " + reply);
        }
    }

    private void reactNativeModule() throws Exception {
        // The server runs until face.stop at the end; faceService also points Config's URL and
        // keys at it.
        HttpServer face = ReactHost.faceService();
        List<String> events = new ArrayList<>();
        RNModule module = (RNModule) new RNPackage().createNativeModules(ReactHost.context(events)).get(0);
        // initTrackSDK is called before any location call, as RNModuleTest's setUp does.
        RNModule.initTrackSDK(activity);
        // State 1 starts tracking the waybill and state 0 stops it; RNModuleTest expects both
        // callbacks to receive ("无", "无").
        module.location(1, "YD20261216002", "110000", "320000", args -> System.out.println("RN location(1) -> " + Arrays.asList(args)));
        module.location(0, "YD20261216002", "110000", "320000", args -> System.out.println("RN location(0) -> " + Arrays.asList(args)));

        // With CAMERA granted, ToBDCheck opens the check screen instead of requesting the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Each entry is "name,id number". The server knows only the first person, so the events
        // should show returnCode 1 and then 0.
        for (String person : new String[]{"张三,110101199003070011", "李四,110101199003070011"}) {
            ReactHost.faceCheck(module, activity, person, events);
            System.out.println("RN ToBDCheck(" + person + ") -> " + events);
        }
        face.stop(0);
    }

    private void contentProvider() {
        // Deleting test.db3 in the provider's fixed folder gives fresh tables, so inserted ids
        // start at 1.
        File folder = new File("/data/data/com.example.c1");
        folder.mkdirs();
        new File(folder, "test.db3").delete();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String base = "content://" + MyProvider.AUTHORITY + "/";
        // Each row holds the table path, the word and its detall text; plum goes to newwords, so
        // the words query lists only apple and pear.
        String[][] rows = {{"words", "apple", "苹果"}, {"words", "pear", "梨"}, {"newwords", "plum", "李子"}};
        for (String[] row : rows) {
            System.out.println("Provider insert " + row[1] + " -> "
                    + resolver.insert(Uri.parse(base + row[0]), MyProviderTest.word(row[1], row[2])));
        }
        try (Cursor cursor = resolver.query(Uri.parse(base + "words"), null, null, null, null)) {
            System.out.println("Provider query words -> " + DatabaseUtils.dumpCursorToString(cursor));
        }
        // delete returns the number of rows removed, 1 for apple here.
        System.out.println("Provider delete apple -> "
                + resolver.delete(Uri.parse(base + "words"), "word=?", new String[]{"apple"}));
    }
}
