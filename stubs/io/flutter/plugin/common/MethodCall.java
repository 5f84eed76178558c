// Stand-in for the Flutter embedding (a host program, not served): only what the plugin calls.
package io.flutter.plugin.common;

/** A call from Dart: the method's name and its decoded arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }
}
