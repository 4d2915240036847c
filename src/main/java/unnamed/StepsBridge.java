/*
 * Serves the permission and step-counter methods, both answering through the given Result.
 * requestPermission replies true at once when the permission is already held; otherwise it parks
 * the Result in pendingResult, asks the system, and the reply is sent later from MainActivity's
 * permission callback. getSteps replies null when the device has no step counter, or else
 * registers a listener that answers with the first reading and then removes itself.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The musclevibe/steps channel: the activity-recognition permission and the device's step
 * counter.
 */
public final class StepsBridge {

    private static final String PERMISSION = "android.permission.ACTIVITY_RECOGNITION";

    private final Activity activity;
    /** The requestPermission reply waiting for MainActivity.onRequestPermissionsResult. */
    public MethodChannel.Result pendingResult;

    public StepsBridge(Activity activity) {
        this.activity = activity;
    }

    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "requestPermission":
                if (activity.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                    result.success(true);
                } else {
                    // The Result is parked before asking because the answer arrives later through
                    // the activity's callback; until then the Dart call stays unanswered.
                    pendingResult = result;
                    // The callback must see this same request code; StepsBridgeTest shows that a
                    // result with another code leaves the reply parked.
                    activity.requestPermissions(new String[]{PERMISSION}, 4711);
                }
                break;
            case "getSteps":
                readStepCounter(result);
                break;
            default:
                result.notImplemented();
        }
    }

    /** Answers the step counter's value from its first event, or null with no step counter. */
    private void readStepCounter(MethodChannel.Result result) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        Sensor counter = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter == null) {
            result.success(null);
            return;
        }
        sensors.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Unregistering first makes the listener one-shot, so later readings never answer
                // this Result a second time.
                sensors.unregisterListener(this);
                // The counter reports a float; the cast truncates, so 6240.0 is sent as 6240.
                result.success((int) event.values[0]);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, counter, SensorManager.SENSOR_DELAY_NORMAL);
    }
}
