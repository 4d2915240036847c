package com.norderen.app;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelMessenger;

/**
 * Plays the Dart half of the app, which is not part of this project, on the stand-in engine's
 * messenger: it calls the channels as the Flutter UI would and keeps every call the app sends it.
 */
public final class DartSide {

    public static final String HOME_WIDGETS = "musclevibe/home_widgets";
    public static final String STEPS = "musclevibe/steps";
    public static final String WEAR = "musclevibe/wear";

    /** Each call the app sent to Dart: channel, method and arguments. */
    public final List<String> received = new ArrayList<>();
    private final ChannelMessenger messenger;

    public DartSide(MainActivity activity) {
        messenger = activity.engine.dartRunner.messenger;
        for (String channel : new String[]{HOME_WIDGETS, STEPS, WEAR}) {
            messenger.setDartHandler(channel,
                    (call, result) -> received.add(channel + " " + call.method + " " + call.arguments));
        }
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.sendFromDart(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    /** The answer as Dart gets it, once it has come. */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }

        @Override
        public String toString() {
            return notImplemented ? "not implemented" : answered ? String.valueOf(value) : "(no answer yet)";
        }
    }
}
