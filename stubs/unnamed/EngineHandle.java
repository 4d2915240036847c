// Stand-in for the Flutter engine (not part of this project; it cannot run on the JVM): its Dart
// runner holds the messenger that carries the method channels.
package unnamed;

public final class EngineHandle {

    public static final class DartRunner {
        public final ChannelMessenger messenger = new ChannelMessenger();
    }

    public final DartRunner dartRunner = new DartRunner();
}
