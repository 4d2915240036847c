package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The musclevibe/wear channel: hands each message from the watch to Dart as onMessage, and sends
 * Dart's messages to the watch.
 */
public final class WearLink implements WearMessageClient.MessageListener {

    public final Context context;
    public final MethodChannel channel;

    public WearLink(Context context, MethodChannel channel) {
        this.context = context;
        this.channel = channel;
    }

    @Override
    public void onMessageReceived(String nodeId, String path, byte[] data) {
        Map<String, Object> message = new HashMap<>();
        message.put("nodeId", nodeId);
        message.put("path", path);
        message.put("data", new String(data, StandardCharsets.UTF_8));
        channel.invokeMethod("onMessage", message, null);
    }

    /** send, with nodeId, path and data (UTF-8 text), sends that message to that node. */
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!call.method.equals("send")) {
            result.notImplemented();
            return;
        }
        String data = call.argument("data");
        new WearMessageClient(context, WearableApis.API, NoApiOptions.INSTANCE, ApiSettings.DEFAULT)
                .sendMessage(call.argument("nodeId"), call.argument("path"),
                        data.getBytes(StandardCharsets.UTF_8));
        result.success(null);
    }
}
