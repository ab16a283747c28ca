/*
 * Debug-log helper whose guard compares a constant with itself, so nothing is logged.
 */
package com.seldetec.up.download;

import android.util.Log;

public class DebugLog {

    public static void log(String tag, String message) {
        if (!"release".equals("release")) {
            Log.d(tag, message);
        }
    }

}
