// Stand-in for the Data Layer client's handler on a looper (Google Play services doesn't run here).
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }
}
