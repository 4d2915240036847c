// Stand-in for the Flutter embedding's MethodChannel: a named channel between the Java handlers
// and the Dart side, carried by the stand-in engine's ChannelMessenger.
package io.flutter.plugin.common;

import unnamed.ChannelMessenger;

public final class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to a method call: success answers it with a result. */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    private final ChannelMessenger messenger;
    private final String name;

    public MethodChannel(ChannelMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** A null handler detaches the channel: calls from Dart then answer "not implemented". */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Calls method on the Dart side; result may be null. */
    public void invokeMethod(String method, Object arguments, Result result) {
        messenger.sendToDart(name, new MethodCall(method, arguments), result);
    }
}
