package com.seldetec.common.configuration;

import android.app.ActivityManager;
import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.c.c;
import com.bumptech.glide.load.c.e;
import com.bumptech.glide.load.c.j;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;

import java.io.InputStream;

/**
 * Glide module: sets the bitmap decode format from the device memory state and routes String
 * models through a loader that adds fixed request headers.
 */
public class GlideConfigurationModule implements com.bumptech.glide.e.a_2 {

    @Override
    public void a(Context context, h_2 builder) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getSystemService may return null; the default decode format is then left unchanged.
        if(activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Low-memory devices decode bitmaps in the cheaper RGB_565 format
            builder.a(memoryInfo.lowMemory ? com.bumptech.glide.load.a_2.PREFER_RGB_565 : com.bumptech.glide.load.a_2.PREFER_ARGB_8888 );
        }
    }

    @Override
    public void a(Context context, g_2 registry) {
        // Registers for String to InputStream, so every String model Glide loads goes through
        // HeaderUrlLoader.
        registry.a(String.class, InputStream.class, new HeaderUrlLoader.HeaderUrlLoaderFactory());
    }

    private static class HeaderUrlLoader extends com.bumptech.glide.load.c.b.a_2 {
        /**
         * Built once and shared by every request; getHeaders returns this same instance whatever
         * the url or size.
         */
        static final e headers = new j.a_2()
                .a("User-Agent", "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1")
                .a("App-Agent", "ExampleApp")
                .a();

        public static class HeaderUrlLoaderFactory implements m<String, InputStream> {
            @Override
            public l a(Context context, c factories) {
                return buildLoader(context, factories);
            }

            public com.bumptech.glide.load.c.b.e<String> buildLoader(Context context, c factories) {
                return new HeaderUrlLoader(context);
            }

            @Override
            public void a() {
            }
        }


        HeaderUrlLoader(Context context) {
            super(context);
        }

        @Override
        protected String b(Object model, int width, int height) {
            return getUrl((String) model, width, height);
        }

        @Override
        protected e c(Object model, int width, int height) {
            return getHeaders((String) model, width, height);
        }

        /**
         * Returns the model unchanged; width and height are ignored.
         */
        protected String getUrl(String url, int width, int height) {
            return url;
        }

        protected e getHeaders(String url, int width, int height) {
            return headers;
        }
    }
}
