package com.lovesport.lc;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's DensityUtil (not served): sizes drawn for a 1920 px wide TV screen are
 * scaled to the width of this screen; dp are turned into px by the display density.
 */
public class DensityUtil {
    private static final float DESIGN_WIDTH = 1920f;

    private static float ratio() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
    }

    public static int scale(int designPx) {
        return Math.round(designPx * ratio());
    }

    public static int scaleSize(int designPx) {
        return scale(designPx);
    }

    public static int adaptSize(int designPx) {
        return scale(designPx);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    /** Scales the view's padding, and its size and margins where they are set, from design px. */
    public static void adapt(View view) {
        view.setPadding(scale(view.getPaddingLeft()), scale(view.getPaddingTop()),
                scale(view.getPaddingRight()), scale(view.getPaddingBottom()));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) params.width = scale(params.width);
            if (params.height > 0) params.height = scale(params.height);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(scale(margins.leftMargin), scale(margins.topMargin),
                        scale(margins.rightMargin), scale(margins.bottomMargin));
            }
            view.setLayoutParams(params);
        }
    }

    public static void adaptView(View view) {
        adapt(view);
    }

    public static void scaleView(View view) {
        adapt(view);
    }
}
