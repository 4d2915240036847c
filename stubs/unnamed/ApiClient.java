// Stand-in for the wearable Data Layer's API client (the real one works only through Google Play
// services and a paired watch, neither of which runs here). Listeners are process-wide, as the
// Data Layer's are: added through one client, removed through another.
package unnamed;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiClient {

    static final List<ListenerKey> listeners = new CopyOnWriteArrayList<>();

    public final Looper looper = Looper.getMainLooper();

    /** Removes the listener registered under key's type; methodKey names the Data Layer call. */
    public void unregisterListener(ListenerKey key, int methodKey) {
        listeners.removeIf(k -> k.type.equals(key.type) && k.listener == key.listener);
    }
}
