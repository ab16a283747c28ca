/*
 * Reads the display's real size the first time either getter runs and caches it in public static
 * fields. Later calls return the cached values, so a rotation or display change after the first
 * call is not picked up. getRealSize includes areas covered by system bars.
 */
package com.seldetec.common.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenSize {
    public static int width;
    public static int height;
    private static boolean sizeInitialized;

    public static void initScreenSize(Context context) {
        if (!sizeInitialized) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            width = point.x;
            height = point.y;
            sizeInitialized = true;
        }
    }

    public static int getScreenHeight(Context context) {
        ScreenSize.initScreenSize(context);
        return ScreenSize.height;
    }

    public static int getScreenWidth(Context context) {
        ScreenSize.initScreenSize(context);
        return ScreenSize.width;
    }
}
