package com.seldetec.common.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.i_2;

/**
 * Loads images at screen size, shrunk to 80% while memory is at RUNNING_LOW.
 */
public class GlideLoader {
    public static void loadResourceIntoView(Activity activity, int resourceId, View view) {
        int width = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenWidth(activity));
        int height = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenHeight(activity));
        g_2.a(activity).a(Integer.valueOf(resourceId)).a(i_2.HIGH).a(width, height).a(createBackgroundTarget(view));
    }

    public static void loadUrlIntoImageView(Activity activity, String url, ImageView imageView) {
        int width = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenWidth(activity));
        int height = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenHeight(activity));
        // The target sets the view background, not the ImageView source.
        g_2.a(activity).a(url).a(i_2.HIGH).a(0.6f).a(width, height).a(createBackgroundTarget(imageView));
    }

    public static void loadUrlWithContext(Context context, String url, ImageView imageView) {
        int width = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenWidth(context));
        int height = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenHeight(context));
        // Unlike the other loaders, this one loads straight into the ImageView's image.
        g_2.b(context).a(url).a(i_2.HIGH).a(0.6f).a(width, height).a(imageView);
    }

    public static void loadResourceWithContext(Context context, int resourceId, View view) {
        int width = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenWidth(context));
        int height = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenHeight(context));
        g_2.b(context).a(Integer.valueOf(resourceId)).a(i_2.HIGH).a(width, height).a(createBackgroundTarget(view));
    }

    public static void loadResourceIntoImageView(Activity activity, int resourceId, ImageView imageView) {
        // Uses the full screen size without memory scaling.
        g_2.a(activity).a(Integer.valueOf(resourceId)).a(i_2.HIGH).a(0.6f).a(ScreenSize.getScreenWidth(activity), ScreenSize.getScreenHeight(activity)).a(imageView);
    }

    /**
     * A target that applies the loaded drawable as the view's background, for any view type.
     */
    public static com.bumptech.glide.g.b.k<View, com.bumptech.glide.load.resource.a.b_2> createBackgroundTarget(View view) {
        return new com.bumptech.glide.g.b.k(view) {
            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.g.a.c transition) {
                // Assumes the request produces this drawable type; any other type throws
                // ClassCastException.
                applyDrawable((com.bumptech.glide.load.resource.a.b_2) resource, transition);
            }

            public void applyDrawable(com.bumptech.glide.load.resource.a.b_2 drawable,
                    com.bumptech.glide.g.a.c<? super com.bumptech.glide.load.resource.a.b_2> ignored) {
                ViewCompat.setBackground(this.view, drawable);
            }
        };
    }
}
