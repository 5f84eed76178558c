// Stand-in for the Flutter embedding (a host program, not served): only what the plugin calls.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Handed in by the engine when the plugin's Activity is attached. */
public interface ActivityPluginBinding {
    Activity getActivity();
}
