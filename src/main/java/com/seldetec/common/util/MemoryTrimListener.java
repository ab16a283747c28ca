/*
 * Records the last foreground memory-pressure level the system reports, in a static field shared
 * by all instances, and turns it into a size factor for image loads. Once a low, moderate or
 * critical level is seen, the factor stays 0.8 for the rest of the process, because no callback
 * resets the level.
 */
package com.seldetec.common.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.util.Log;

public class MemoryTrimListener implements ComponentCallbacks2 {
    /**
     * -1 matches no trim constant, so sizes stay unscaled until a registered instance receives a
     * qualifying callback.
     */
    private static int trimLevel = -1;

    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            // 只记录前台运行时的内存紧张级别
            case TRIM_MEMORY_RUNNING_CRITICAL:
            case TRIM_MEMORY_RUNNING_MODERATE:
            case TRIM_MEMORY_RUNNING_LOW:
                Log.i("AppMemoryListener", "App Memory Trim Memory : " + level);
                trimLevel = level;
                break;
        }
    }

    @Override
    public void onLowMemory() {
        // Treats a low-memory call like RUNNING_LOW, which shrinks images.
        trimLevel = TRIM_MEMORY_RUNNING_LOW;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    // 内存不足时按比例缩小图片尺寸
    public static float getScaleFactor() {
        float scaleFactor = 1.0f;
        // RUNNING_MODERATE, RUNNING_LOW and RUNNING_CRITICAL scale down; the initial -1 keeps 1.0.
        switch (trimLevel) {
            case TRIM_MEMORY_RUNNING_MODERATE:
            case TRIM_MEMORY_RUNNING_CRITICAL:
            case TRIM_MEMORY_RUNNING_LOW:
                scaleFactor = 0.8f;
                break;
        }
        return scaleFactor;
    }

    public static int scaleByMemory(int size) {
        // The cast truncates toward zero: 1081 times 0.8 is 864.8, which becomes 864.
        return (int) (size * getScaleFactor());
    }
}
