package unnamed;

import com.norderen.app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's method channel handlers, chosen by the id that MainActivity passes: 8 home widgets
 * (on the MainActivity), 9 steps (StepsBridge), 29 wear (WearLink).
 */
public final class ChannelCallHandler implements MethodChannel.MethodCallHandler {

    private final int id;
    private final Object target;

    public ChannelCallHandler(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (id) {
            case 8:
                onHomeWidgetsCall((MainActivity) target, call, result);
                break;
            case 9:
                ((StepsBridge) target).onMethodCall(call, result);
                break;
            case 29:
                ((WearLink) target).onMethodCall(call, result);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * update stores the snapshot JSON and redraws both widget kinds; pendingAction hands over a
     * cold-start widget action once.
     */
    private static void onHomeWidgetsCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "update":
                WidgetSupport.storeSnapshot(activity, (String) call.arguments);
                WidgetSupport.updateWidgets(activity);
                result.success(null);
                break;
            case "pendingAction":
                String action = activity.pendingWidgetAction;
                activity.pendingWidgetAction = null;
                result.success(action);
                break;
            default:
                result.notImplemented();
        }
    }
}
