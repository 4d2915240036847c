// Stand-in for the Data Layer client's settings (Google Play services doesn't run here).
package unnamed;

public final class ApiSettings {

    public static final ApiSettings DEFAULT = new ApiSettings();
}
