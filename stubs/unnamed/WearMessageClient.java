// Stand-in for the wearable Data Layer's message client (the real one works only through Google
// Play services and a paired watch, neither of which runs here). A message from the watch
// (fromWatch) reaches every message listener; what the phone sends is kept in sentToWatch.
package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WearMessageClient extends ApiClient {

    public interface MessageListener {
        void onMessageReceived(String nodeId, String path, byte[] data);
    }

    /** Each message the phone sent: node id, path and data as UTF-8 text, space-separated. */
    public static final List<String> sentToWatch = new CopyOnWriteArrayList<>();

    public WearMessageClient(Context context, ApiDescriptor api, NoApiOptions options,
                             ApiSettings settings) {
    }

    public void addMessageListener(MessageListener listener) {
        listeners.add(new ListenerKey("MessageListener", listener));
    }

    public void sendMessage(String nodeId, String path, byte[] data) {
        sentToWatch.add(nodeId + " " + path + " " + new String(data, StandardCharsets.UTF_8));
    }

    /** The watch sends a message: every message listener gets it. */
    public static void fromWatch(String nodeId, String path, byte[] data) {
        for (ListenerKey key : listeners) {
            if (key.type.equals("MessageListener")) {
                ((MessageListener) key.listener).onMessageReceived(nodeId, path, data);
            }
        }
    }
}
