// Stand-in for the Data Layer's listener key (Google Play services doesn't run here): a listener
// and its type, by which a listener is found again for removal.
package unnamed;

public final class ListenerKey {

    public final String type;
    public final Object listener;

    public ListenerKey(String type, Object listener) {
        this.type = type;
        this.listener = listener;
    }
}
