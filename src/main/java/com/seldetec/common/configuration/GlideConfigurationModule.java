/*
 * Configures Glide when it starts. applyOptions picks the bitmap decode format from the device's
 * memory state. registerComponents installs a String-to-InputStream loader, so each String model
 * Glide fetches is requested with the same fixed headers. BaseGlideUrlLoader asks each loader for
 * a model's URL and headers before it fetches the stream.
 */
package com.seldetec.common.configuration;

import android.app.ActivityManager;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class GlideConfigurationModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // getSystemService can return null; in that case no decode format is set and Glide keeps
        // its own default.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // The format is chosen once, from the lowMemory flag at the moment Glide is built, so
            // a later change in memory state has no effect.
            activityManager.getMemoryInfo(memoryInfo);
            // Low-memory devices decode bitmaps in the cheaper RGB_565 format
            builder.setDecodeFormat(memoryInfo.lowMemory ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888 );
        }
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // Registering for String.class makes string URLs passed to Glide go through
        // HeaderUrlLoader instead of the default string loader.
        registry.register(String.class, InputStream.class, new HeaderUrlLoader.HeaderUrlLoaderFactory());
    }

    private static class HeaderUrlLoader extends BaseGlideUrlLoader {
        /**
         * One shared header set is built once and attached to every request this loader makes.
         */
        static final Headers headers = new LazyHeaders.Builder()
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1")
                .addHeader("App-Agent", "ExampleApp")
                .build();

        public static class HeaderUrlLoaderFactory implements ModelLoaderFactory<String, InputStream> {
            @Override
            public ModelLoader build(Context context, GenericLoaderFactory factories) {
                return buildLoader(context, factories);
            }

            public StreamModelLoader<String> buildLoader(Context context, GenericLoaderFactory factories) {
                return new HeaderUrlLoader(context);
            }

            @Override
            public void teardown() {
            }
        }


        HeaderUrlLoader(Context context) {
            super(context);
        }

        @Override
        protected String getUrl(Object model, int width, int height) {
            // The Object overrides cast to String, which holds because the factory is registered
            // only for String models.
            return getUrl((String) model, width, height);
        }

        @Override
        protected Headers getHeaders(Object model, int width, int height) {
            return getHeaders((String) model, width, height);
        }

        protected String getUrl(String url, int width, int height) {
            // Width and height are ignored, so the same URL is fetched whatever size the target
            // needs.
            return url;
        }

        protected Headers getHeaders(String url, int width, int height) {
            return headers;
        }
    }
}
