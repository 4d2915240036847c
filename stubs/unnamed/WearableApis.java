// Stand-in for the wearable Data Layer's API entry point (Google Play services and a paired watch
// don't run here).
package unnamed;

public final class WearableApis {

    public static final ApiDescriptor API = new ApiDescriptor("Wearable.API");
}
