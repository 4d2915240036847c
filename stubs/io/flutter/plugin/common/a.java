// Stand-in for the Flutter embedding's reply to a method call (the engine is not part of this
// project and cannot run on the JVM). c answers the call with a result.
package io.flutter.plugin.common;

public interface a {

    void c(Object result);

    void notImplemented();
}
