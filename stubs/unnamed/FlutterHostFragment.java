// Stand-in for the Flutter embedding's host fragment; its delegate tells whether the engine came
// from the host, in which case the host has registered the plugins already.
package unnamed;

import android.app.Fragment;

public class FlutterHostFragment extends Fragment {

    public static final class Delegate {
        public boolean engineFromHost;
    }

    public final Delegate delegate = new Delegate();
}
