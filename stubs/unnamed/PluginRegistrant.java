// Stand-in for Flutter's generated plugin registrant: no plugin package is part of this project,
// so there is nothing to register.
package unnamed;

public final class PluginRegistrant {

    public static void registerAll(EngineHandle engine) {
    }
}
