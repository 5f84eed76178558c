package com.sydebex.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import com.sun.net.httpserver.HttpServer;
import com.sydebex.Config;
import com.sydebex.OfflineFaceLivenessActivity;

import faceservice.FaceServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The React Native host's part on a JVM, where RN's native half can't load: shadows of that half
 * (use them with instrumentedPackages com.facebook.react.bridge, com.facebook.jni, com.facebook.soloader)
 * and a JS side that keeps the device events it gets; the camera app's part in the face check.
 */
public class ReactHost {
    @Implements(className = "com.facebook.soloader.SoLoader")
    public static class ShadowSoLoader {
        @Implementation
        protected static void loadLibrary(String name) {
        }
    }

    @Implements(WritableNativeMap.class)
    public static class ShadowWritableNativeMap {
        private final Map<String, Object> values = new HashMap<>();

        @Implementation
        protected void putInt(String key, int value) {
            values.put(key, value);
        }
    }

    /** A context whose JS side adds each device event to events as "name {key=value}". */
    public static ReactApplicationContext context(List<String> events) {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        InvocationHandler emitter = (proxy, method, args) -> {
            ShadowWritableNativeMap map = Shadow.extract(args[1]);
            events.add(args[0] + " " + map.values);
            return null;
        };
        context.initializeWithInstance(proxy(CatalystInstance.class, (proxy, method, args) ->
                method.getName().equals("getJSModule") ? proxy(RCTDeviceEventEmitter.class, emitter)
                        : proxy(ReactQueueConfiguration.class, (queues, getter, none) -> null)));
        return context;
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    /** Starts the face service stand-in, which knows 张三, with the app's settings pointed at it. */
    public static HttpServer faceService() throws IOException {
        HttpServer face = FaceServer.start(0, "example-ak", "example-sk", Collections.singletonList("张三,110101199003070011"));
        Config.serverUrl = "http://127.0.0.1:" + face.getAddress().getPort();
        Config.apiKey = "example-ak";
        Config.secretKey = "example-sk";
        return face;
    }

    /** ToBDCheck for person, then a photo handed back to the screen it opened, until an event comes. */
    public static OfflineFaceLivenessActivity faceCheck(RNModule module, Activity activity, String person,
                                                        List<String> events) throws InterruptedException {
        events.clear();
        module.ToBDCheck(person);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        // The token's answer comes to the main thread before the photo is taken.
        await(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
        OfflineFaceLivenessActivity check = Robolectric.buildActivity(OfflineFaceLivenessActivity.class, screen).setup().get();
        Intent camera = shadowOf(check).getNextStartedActivityForResult().intent;
        shadowOf(check).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !events.isEmpty();
        });
        return check;
    }

    /** Waits up to ten seconds for done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }
}
