/*
 * Wraps Glide loads at high priority, sized to the screen and scaled down by MemoryTrimListener
 * when memory is tight. Resource loads and loadUrlIntoImageView go through createBackgroundTarget,
 * which sets the picture as the view's background rather than as an ImageView's content.
 * loadUrlWithContext and loadResourceIntoImageView load into the ImageView itself.
 * loadResourceIntoImageView uses the full screen size without memory scaling.
 */
package com.seldetec.common.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

public class GlideLoader {
    public static void loadResourceIntoView(Activity activity, int resourceId, View view) {
        // Example: a 1920 by 1080 screen under memory pressure gives 1536 by 864 through the 0.8
        // factor.
        int width = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenWidth(activity));
        int height = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenHeight(activity));
        Glide.with(activity).load(Integer.valueOf(resourceId)).priority(Priority.HIGH).override(width, height).into(createBackgroundTarget(view));
    }

    public static void loadUrlIntoImageView(Activity activity, String url, ImageView imageView) {
        int width = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenWidth(activity));
        int height = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenHeight(activity));
        // Although an ImageView is passed, the picture goes to its background; thumbnail(0.6f)
        // first shows a 0.6-scale load while the full one finishes.
        Glide.with(activity).load(url).priority(Priority.HIGH).thumbnail(0.6f).override(width, height).into(createBackgroundTarget(imageView));
    }

    public static void loadUrlWithContext(Context context, String url, ImageView imageView) {
        int width = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenWidth(context));
        int height = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenHeight(context));
        Glide.with(context).load(url).priority(Priority.HIGH).thumbnail(0.6f).override(width, height).into(imageView);
    }

    public static void loadResourceWithContext(Context context, int resourceId, View view) {
        int width = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenWidth(context));
        int height = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenHeight(context));
        Glide.with(context).load(Integer.valueOf(resourceId)).priority(Priority.HIGH).override(width, height).into(createBackgroundTarget(view));
    }

    public static void loadResourceIntoImageView(Activity activity, int resourceId, ImageView imageView) {
        Glide.with(activity).load(Integer.valueOf(resourceId)).priority(Priority.HIGH).thumbnail(0.6f).override(ScreenSize.getScreenWidth(activity), ScreenSize.getScreenHeight(activity)).into(imageView);
    }

    /**
     * The raw ViewTarget receives the resource as Object and casts it to GlideDrawable, so this
     * target only fits loads that decode to GlideDrawable.
     */
    public static ViewTarget<View, GlideDrawable> createBackgroundTarget(View view) {
        return new ViewTarget(view) {
            @Override
            public void onResourceReady(Object resource, GlideAnimation transition) {
                applyDrawable((GlideDrawable) resource, transition);
            }

            public void applyDrawable(GlideDrawable drawable,
                    GlideAnimation<? super GlideDrawable> ignored) {
                // The animation argument is ignored, so the drawable is set at once;
                // ViewCompat.setBackground covers older API levels.
                ViewCompat.setBackground(this.view, drawable);
            }
        };
    }
}
