/*
 * Tests the permission flow and step reading on the steps channel. ask() sends requestPermission
 * from a fresh activity, checks that the reply stayed unanswered and that the request went out
 * with code 4711, and keeps that activity in asked. answer() then feeds a permission result to
 * that same activity, whose StepsBridge holds the parked reply. Grant results use the Android
 * values 0 for granted and -1 for denied.
 */
package com.norderen.app;

import static com.norderen.app.DartSide.STEPS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class StepsBridgeTest {

    private static final String PERMISSION = "android.permission.ACTIVITY_RECOGNITION";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final DartSide dart = new DartSide(activity);

    /**
     * Only the most recently asked activity holds a parked reply, so answer() must target it
     * rather than the shared activity.
     */
    private MainActivity asked;

    /** Asks on a new MainActivity, as the system lets an activity ask once at a time. */
    private DartSide.Reply ask() {
        asked = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide.Reply reply = new DartSide(asked).call(STEPS, "requestPermission", null);
        assertFalse(reply.answered);
        assertEquals(4711, shadowOf(asked).getLastRequestedPermission().requestCode);
        return reply;
    }

    private void answer(int requestCode, int... grantResults) {
        asked.onRequestPermissionsResult(requestCode, new String[]{PERMISSION}, grantResults);
    }

    @Test
    public void permissionIsAskedWith4711AndAnsweredByTheResult() {
        DartSide.Reply granted = ask();
        answer(4711, 0);
        assertEquals(true, granted.value);
        DartSide.Reply denied = ask();
        answer(4711, -1);
        assertEquals(false, denied.value);
        DartSide.Reply cancelled = ask();
        // An empty grant array, as when the request is cancelled, answers false.
        answer(4711);
        assertEquals(false, cancelled.value);
        // Another request code goes to the default handling and leaves the reply parked.
        DartSide.Reply parked = ask();
        // 17 is not the code the request used, so the reply stays parked until the matching result
        // comes.
        answer(17, 0);
        assertFalse(parked.answered);
        answer(4711, 0);
        assertEquals(true, parked.value);
    }

    @Test
    public void grantedPermissionAnswersAtOnce() {
        // Granting the permission on the application makes checkSelfPermission succeed, so
        // StepsBridge answers without asking.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
        assertEquals(true, dart.call(STEPS, "requestPermission", null).value);
    }

    @Test
    public void stepsComeFromTheCounterOrAreNullWithoutOne() {
        // Robolectric's sensor manager starts with no step counter, so getDefaultSensor finds none
        // and the reply is null.
        DartSide.Reply none = dart.call(STEPS, "getSteps", null);
        assertTrue(none.answered);
        assertNull(none.value);

        ShadowSensorManager sensors =
                shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(counter);
        DartSide.Reply steps = dart.call(STEPS, "getSteps", null);
        // With a counter present, the reply waits for the first event.
        assertFalse(steps.answered);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(counter).setValues(new float[]{6240f}).setTimestamp(1).build());
        // The float 6240f is truncated to the int 6240, which equals the boxed Integer value.
        assertEquals(6240, steps.value);
        // The listener unregistered itself on its first event.
        assertTrue(sensors.getListeners().isEmpty());
    }
}
