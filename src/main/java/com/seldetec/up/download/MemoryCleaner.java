/*
 * Frees storage before a download by clearing app directories step by step, and finds and launches
 * an installed cleanup app from two fixed package names.
 */
package com.seldetec.up.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.seldetec.common.util.FileUtils;

import java.util.List;

public class MemoryCleaner {
    /**
     * Clears the files directory, then the cache directory, rechecking isMemoryAvailable after
     * each step, and stops as soon as there is enough space. For example, if clearing files is
     * enough, the cache is left untouched. Returns false if space is still short after both steps
     * or if any step throws.
     */
    public static boolean freeMemory(Context context, int requireMemory) {
        boolean result = true;
        try {
            if (!CourseDownloadManager.isMemoryAvailable(requireMemory)) {
                FileUtils.clearFilesDir(context);
                Log.e("clearmemory", "filedir");
                if (!CourseDownloadManager.isMemoryAvailable(requireMemory)) {
                    Log.e("clearmemory", "cachedir");
                    FileUtils.clearCacheDir(context);
                    if (!CourseDownloadManager.isMemoryAvailable(requireMemory)) {
                        Log.e("clearmemory", "helper");
                        result = false;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean hasOptimizer(Context context) {
        String packageName = findOptimizerPackage(context);
        return !TextUtils.isEmpty(packageName);
    }

    /**
     * Returns the first installed package, in list order, that matches either fixed name, or null
     * when none does.
     */
    private static String findOptimizerPackage(Context context) {
        List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(0);
        if (installedApps != null) {
            for (int i = 0; i < installedApps.size(); i++) {
                String pkgName = installedApps.get(i).packageName;
                // 电视清理工具
                if ("com.xiaomi.mitv.tvmanager".equals(pkgName)) {
                    return "com.xiaomi.mitv.tvmanager";
                } else if ("com.coocaa.optimizer".equals(pkgName)) {
                    return "com.coocaa.optimizer";
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when no matching app is installed; any exception while starting it is logged
     * and dropped.
     */
    public static void launchOptimizer(Context context) {
        try {
            String packageName = findOptimizerPackage(context);
            if (!TextUtils.isEmpty(packageName)) {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            }
        } catch (Exception e) {
            Log.e("clearmemory", "e:" + e.toString());
        }
    }
}
