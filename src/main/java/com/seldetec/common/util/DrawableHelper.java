package com.seldetec.common.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import b.f_2;

import com.bumptech.glide.g_2;

/**
 * Builds focus-aware backgrounds from two image URLs that are loaded off the main thread.
 */
public class DrawableHelper {

    public static void setStateBackground(final View view, String normalBgUrl, String highlightBgUrl) {
        setStateBackground(view, normalBgUrl, highlightBgUrl, null);
    }

    public static void setStateBackground(final View view, String normalBgUrl, String highlightBgUrl, final Drawable overlay) {
        // Both loads must emit before the state drawable is built.
        b.b_2.a(
                loadDrawable(view, normalBgUrl),
                loadDrawable(view, highlightBgUrl),
                new b.c.f<Drawable, Drawable, StateListDrawable>() {
                    @Override
                    public StateListDrawable a(Drawable normalDrawable, Drawable highlightDrawable) {
                        Drawable bg = highlightDrawable;
                        if (overlay != null) {
                            // The overlay is drawn above the highlight image, and only in the
                            // focused state.
                            bg = new LayerDrawable(new Drawable[]{highlightDrawable, overlay});
                        }
                        StateListDrawable stateDrawable = new StateListDrawable();
                        // The focused state must be added before the empty state set, because the
                        // empty set matches every state and StateListDrawable uses the first
                        // match.
                        stateDrawable.addState(new int[]{android.R.attr.state_focused}, bg);
                        stateDrawable.addState(new int[]{}, normalDrawable);
                        return stateDrawable;
                    }
                }
        )
                .a(b.a.b.a_2.a()).a(new b.c.b_2<StateListDrawable>() {
                    @Override
                    public void a(StateListDrawable drawable) {
                        // An ImageView gets the drawable as its image; any other view gets it as
                        // its background.
                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageDrawable(drawable);
                        } else {
                            ViewCompat.setBackground(view, drawable);
                        }
                    }
        });
    }

    public static void loadInto(com.bumptech.glide.j glide, final View view, final String url) {
        glide.a(url).a(GlideLoader.createBackgroundTarget(view));
    }

    private static b.b_2<Drawable> loadDrawable(final View view, final String url) {
        return b.b_2.a(new b.b_2.a_2<Drawable>() {
            @Override
            public void a(f_2<? super Drawable> subscriber) {
                try {
                    // The get call blocks, which is why this runs on a separate scheduler. -1, -1
                    // requests the original size.
                    subscriber.a((Drawable) g_2.b(view.getContext()).a(url).d(-1, -1).get());
                    // On failure the subscriber gets neither a value nor a completion call.
                    subscriber.i_();
                } catch (Exception e) {
                }
            }
        }).b(b.g.a_2.b());
    }

}
