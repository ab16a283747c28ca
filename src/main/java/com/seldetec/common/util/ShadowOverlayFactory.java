/*
 * Builds leanback ShadowOverlayContainer views with overlay, rounded corners and, where the
 * platform supports it, shadows. The default variant only supplies
 * ShadowOverlayHelper.Options.DEFAULT to the general builder.
 */
package com.seldetec.common.util;

import android.content.Context;
import android.support.v17.leanback.system.Settings;
import android.support.v17.leanback.widget.ShadowOverlayContainer;
import android.support.v17.leanback.widget.ShadowOverlayHelper;

public class ShadowOverlayFactory {

    /**
     * Returns null for a null context; otherwise each call builds a new helper and a new
     * container.
     */
    public static ShadowOverlayContainer createOverlayContainer(Context context, ShadowOverlayHelper.Options options) {
        if (context == null) {
            return null;
        }
        boolean needsShadow = true;
        boolean needsRoundedCorner = true;

        // Leanback Settings decides between dynamic z-order shadows and static shadow drawables
        // for this device.
        Settings settings = Settings.getInstance(context);
        return new ShadowOverlayHelper.Builder()
                .needsOverlay(true)
                .needsShadow(needsShadow && ShadowOverlayHelper.supportsShadow())
                .needsRoundedCorner(needsRoundedCorner)
                .preferZOrder(!settings.preferStaticShadows())
                .keepForegroundDrawable(true)
                .options(options)
                .build(context)
                .createShadowOverlayContainer(context);
    }

    /**
     * Same as createOverlayContainer with default options, including the null result for a null
     * context.
     */
    public static ShadowOverlayContainer createDefaultOverlayContainer(Context context) {
        return createOverlayContainer(context, ShadowOverlayHelper.Options.DEFAULT);
    }
}
