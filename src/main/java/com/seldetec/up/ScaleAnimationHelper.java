package com.seldetec.up;

import android.view.View;

/**
 * Enlarges a focused item a little and shrinks it back when it loses focus.
 */
public class ScaleAnimationHelper {
    private static final float FOCUSED_SCALE = 1.1f;

    public static void animateScale(View view, boolean focused) {
        float scale = focused ? FOCUSED_SCALE : 1f;
        // Starts from the current scale, so a quick focus change reverses partway through the 150
        // ms.
        view.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
    }
}
