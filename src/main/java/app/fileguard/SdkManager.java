package app.fileguard;

import android.content.Context;

/**
 * Debug-only hook, started by the application when debug logging is on.
 */
public class SdkManager {

    private static final SdkManager instance = new SdkManager();

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        Log.d("SdkManager", "init " + context.getPackageName());
    }
}
