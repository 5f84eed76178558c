/*
 * Drives RNModule through a React context from ReactHost that records device events into the
 * events list. A local face server from ReactHost.faceService is started before each test and
 * stopped after it. faceService also resets Config's keys each time, so the secretKey changed in
 * refusedTokenShowsToast does not carry into other tests. The tests cover location start and stop,
 * the camera permission request, the score per person, a cancelled photo and a refused token.
 */
package com.sydebex.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sydebex.Config;
import com.sydebex.OfflineFaceLivenessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = {"com.facebook.react.bridge", "com.facebook.jni", "com.facebook.soloader"},
        shadows = {ReactHost.ShadowSoLoader.class, ReactHost.ShadowWritableNativeMap.class})
public class RNModuleTest {
    // Device events arrive here as "name {key=value}"; faceCheck clears the list for each person.
    private final List<String> events = new ArrayList<>();
    private HttpServer face;
    private Activity activity;
    private RNModule module;

    @Before
    public void setUp() throws Exception {
        face = ReactHost.faceService();
        module = (RNModule) new RNPackage().createNativeModules(ReactHost.context(events)).get(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Permission requests and started screens from RNModule are recorded on this activity.
        RNModule.initTrackSDK(activity);
    }

    @After
    public void tearDown() {
        face.stop(0);
    }

    @Test
    public void locationStartsAndStopsTracking() {
        List<List<Object>> calls = new ArrayList<>();
        // The states are start, stop, then a second stop. Only the second stop is refused, with
        // 100004 "运单未开始".
        for (int state : new int[]{1, 0, 0}) {
            module.location(state, "T-1", "110000", "320000", args -> calls.add(Arrays.asList(args)));
        }
        assertEquals(Arrays.asList(Arrays.asList("无", "无"), Arrays.asList("无", "无"),
                Arrays.asList("100004", "运单未开始")), calls);
    }

    @Test
    public void cameraDeniedAsksPermissionAndOpensNoScreen() {
        // CAMERA is not granted here.
        module.ToBDCheck("张三,110101199003070011");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The permission request is the only screen started.
        assertTrue(shadowOf(activity).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        // Null means no check screen was queued after the permission request.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void faceCheckScoresThePerson() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (String person : new String[]{"张三,110101199003070011", "李四,110101199003070011"}) {
            // faceCheck runs ToBDCheck, opens the screen it started, returns a 4x4 photo, and
            // waits for an event.
            OfflineFaceLivenessActivity check = ReactHost.faceCheck(module, activity, person, events);
            Intent screen = check.getIntent();
            assertEquals(OfflineFaceLivenessActivity.class.getName(), screen.getComponent().getClassName());
            // The person string is split at the comma into the name and id-number extras.
            assertEquals(person, screen.getStringExtra("username") + "," + screen.getStringExtra("idnumber"));
            // Exactly one event is expected: returnCode 1 for the person the server knows, 0 for
            // the other.
            assertEquals(Collections.singletonList("BDCheck.callback {returnCode=" + (person.startsWith("张三") ? 1 : 0) + "}"), events);
            // The screen finishes once the score has been passed on.
            assertTrue(check.isFinishing());
        }
    }

    @Test
    public void cancelledPhotoShowsMessageAndFinishes() {
        // Builds the check screen directly, bypassing ToBDCheck and the token request.
        Intent screen = new Intent().putExtra("username", "张三").putExtra("idnumber", "110101199003070011");
        OfflineFaceLivenessActivity check = Robolectric.buildActivity(OfflineFaceLivenessActivity.class, screen).setup().get();
        // The next started activity is the capture intent from onCreate. Cancelling it with null
        // data leaves no photo.
        shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("未拍摄人脸照片", ShadowToast.getTextOfLatestToast());
        assertTrue(check.isFinishing());
    }

    @Test
    public void refusedTokenShowsToast() throws InterruptedException {
        // The server expects the key pair set by faceService, so this secret gets the token
        // refused.
        Config.secretKey = "wrong";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        module.ToBDCheck("张三,110101199003070011");
        // Polls for up to 10 s, idling the main looper each time, because the token answer is
        // posted there.
        ReactHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals("在线活体token获取失败", ShadowToast.getTextOfLatestToast());
    }
}
