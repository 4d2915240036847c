/*
 * Checks on a Robolectric-launched MainActivity that the home widgets, steps and wear channels
 * answer their methods. It also checks that destroying the activity drops the wear link, so later
 * wear traffic goes nowhere, and that messages pass both ways between WearMessageClient's watch
 * hooks and Dart. DartSide records in received every call the app sends to Dart.
 */
package com.norderen.app;

import static com.norderen.app.DartSide.HOME_WIDGETS;
import static com.norderen.app.DartSide.STEPS;
import static com.norderen.app.DartSide.WEAR;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.WearMessageClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the activity's start-up before DartSide, built on the line below, reads the
     * engine's messenger, so these fields must keep this order.
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final DartSide dart = new DartSide(activity);

    private static Map<String, Object> message(String text) {
        return Map.of("nodeId", "watch-1", "path", "/workout", "data", text);
    }

    private static boolean answered(DartSide.Reply reply) {
        return reply.answered && !reply.notImplemented;
    }

    @Test
    public void startWiresThreeChannelsAndCleanupUnwiresWear() {
        assertTrue(answered(dart.call(HOME_WIDGETS, "pendingAction", null)));
        assertTrue(answered(dart.call(STEPS, "getSteps", null)));
        assertTrue(answered(dart.call(WEAR, "send", message("hi"))));
        // pendingAction exists only on the home widgets channel; the steps handler answers it as
        // not implemented.
        assertTrue(dart.call(STEPS, "pendingAction", null).notImplemented);

        controller.destroy();
        assertNull(activity.wearLink);
        assertTrue(dart.call(WEAR, "send", message("late")).notImplemented);
        // After cleanup a watch message finds no listener to forward it, so nothing reaches Dart;
        // the earlier calls ran from Dart to the app and recorded nothing either.
        WearMessageClient.fromWatch("watch-1", "/workout", "late".getBytes(UTF_8));
        assertEquals(List.of(), dart.received);
        // A second cleanup finds no link and does nothing.
        activity.cleanUpFlutterEngine(activity.engine);
        assertNull(activity.wearLink);
    }

    @Test
    public void watchMessagesReachDartAndDartMessagesReachTheWatch() {
        WearMessageClient.fromWatch("watch-1", "/workout/done", "Push day".getBytes(UTF_8));
        // The bytes are decoded as UTF-8, so the heart symbol arrives intact.
        WearMessageClient.fromWatch("watch-1", "/heart", "\u2764 92".getBytes(UTF_8));
        assertEquals(2, dart.received.size());
        assertTrue(dart.received.get(0).startsWith(WEAR + " onMessage {"));
        assertTrue(dart.received.get(0).contains("path=/workout/done"));
        assertTrue(dart.received.get(0).contains("data=Push day"));
        assertTrue(dart.received.get(1).contains("data=\u2764 92"));

        assertTrue(answered(dart.call(WEAR, "send", message("start"))));
        // sentToWatch records each message as node id, path and text separated by spaces.
        assertTrue(WearMessageClient.sentToWatch.contains("watch-1 /workout start"));
        controller.destroy();
    }
}
