// Stand-in for the Flutter embedding's host activity (the engine is not part of this project and
// cannot run on the JVM): a plain Activity that makes the engine handle when it is created and
// hands it to configureFlutterEngine, and to cleanUpFlutterEngine when it is destroyed.
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

public abstract class FlutterHostActivity extends Activity {

    public FlutterHostFragment flutterFragment;
    public EngineHandle engine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new EngineHandle();
        configureFlutterEngine(engine);
    }

    @Override
    protected void onDestroy() {
        cleanUpFlutterEngine(engine);
        super.onDestroy();
    }

    public FragmentManager hostFragmentManager() {
        return getFragmentManager();
    }

    public abstract void configureFlutterEngine(EngineHandle engine);

    public abstract void cleanUpFlutterEngine(EngineHandle engine);
}
