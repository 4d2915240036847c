// Stand-in for the Data Layer client's argument checks (Google Play services doesn't run here).
package unnamed;

public final class Checks {

    public static void checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Value must not be empty");
        }
    }
}
