package android.support.v17.leanback.system;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Stand-in for leanback v17's Settings: static shadows are preferred on low-RAM devices.
 */
public class Settings {
    private final boolean preferStaticShadows;

    private Settings(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        preferStaticShadows = manager != null && manager.isLowRamDevice();
    }

    /**
     * Makes a new instance per call; leanback's caches one.
     */
    public static Settings getInstance(Context context) {
        return new Settings(context);
    }

    public boolean preferStaticShadows() {
        return preferStaticShadows;
    }
}
