// Stand-in for the wearable Data Layer's API descriptor (the real client works only through
// Google Play services and a paired watch, neither of which runs here).
package unnamed;

public final class ApiDescriptor {

    public final String name;

    public ApiDescriptor(String name) {
        this.name = name;
    }
}
