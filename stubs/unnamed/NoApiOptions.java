// Stand-in for the Data Layer's "no options" value (Google Play services doesn't run here).
package unnamed;

public final class NoApiOptions {

    public static final NoApiOptions INSTANCE = new NoApiOptions();
}
