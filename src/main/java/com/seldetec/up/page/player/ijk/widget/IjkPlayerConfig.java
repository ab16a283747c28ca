package com.seldetec.up.page.player.ijk.widget;

import android.util.Log;

/**
 * Player settings: the debug overlay is on while the log tag "IjkPlayer" is loggable at DEBUG.
 */
public class IjkPlayerConfig {

    /**
     * Read on each call, so the result follows the current log level; nothing here caches it.
     */
    public static boolean isDebugEnabled() {
        return Log.isLoggable("IjkPlayer", Log.DEBUG);
    }
}
