/*
 * Attaches LocationReportPlugin to a messenger and a binding on the Robolectric application, then
 * sends method calls on the "location_report" channel and keeps the replies in a list. call
 * returns only a reply given while send runs. A later reply, such as the one for getLocation, is
 * caught by feedGpsFixes, which injects GPS positions through the shadow LocationManager and runs
 * the main looper until a reply appears. Because call clears the list, feedGpsFixes must come
 * right after the call it waits for.
 */
package com.dradeto.location_report;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Flutter engine's part: attaches the plugin and sends calls on its channel; GPS fixes as a device gives. */
public class FlutterHost {
    /**
     * The plugin registers its channel handler on this messenger, and call delivers through it.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Shared by call and feedGpsFixes; a Result callback may add to it after call has already
     * returned.
     */
    private final List<Object> replies = new ArrayList<>();

    public FlutterHost(Activity activity) {
        LocationReportPlugin plugin = new LocationReportPlugin();
        plugin.onAttachedToEngine(new FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        // The activity binding hands the plugin the given activity.
        plugin.onAttachedToActivity(() -> activity);
    }

    /** Sends a call on the plugin's channel; the reply, or null when none came. */
    public Object call(String method, Object arguments) {
        // Clearing first keeps an earlier call's reply from being returned for this one.
        replies.clear();
        messenger.send("location_report", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        // Only the first reply counts. The value is null when the plugin answers later or not at
        // all.
        return replies.isEmpty() ? null : replies.get(0);
    }

    /** Feeds GPS fixes until the pending call replies; the reply. */
    public Object feedGpsFixes() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted so the location client is allowed to read GPS.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // At most 100 rounds. Each round advances the simulated clock by 2 s and sleeps 100 ms, so
        // it gives up after about 10 s real and 200 s simulated.
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            // Fixes that come too fast are dropped.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9042);
            fix.setLongitude(116.4074);
            fix.setAccuracy(5);
            // Time and elapsed realtime come from the clocks just advanced, so each position reads
            // as fresh.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            // Idling runs the main-looper messages that deliver the position to listeners and post
            // any reply.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives other threads time to hand their work to the main looper.
            Thread.sleep(100);
        }
        return replies.isEmpty() ? null : replies.get(0);
    }
}
