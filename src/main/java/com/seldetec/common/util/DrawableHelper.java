/*
 * Builds a focus-aware picture for a view from two URLs. Each URL is fetched through Glide as a
 * blocking call on an RxJava io thread, the two results are zipped into a StateListDrawable, and
 * that drawable is applied on the main thread. An optional overlay is stacked above the focused
 * picture only. loadInto takes a separate path and hands a URL straight to GlideLoader's
 * background target.
 */
package com.seldetec.common.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class DrawableHelper {

    public static void setStateBackground(final View view, String normalBgUrl, String highlightBgUrl) {
        setStateBackground(view, normalBgUrl, highlightBgUrl, null);
    }

    /**
     * Both pictures must load; if either one fails, zip delivers only the error and neither state
     * is applied.
     */
    public static void setStateBackground(final View view, String normalBgUrl, String highlightBgUrl, final Drawable overlay) {
        Observable.zip(
                loadDrawable(view, normalBgUrl),
                loadDrawable(view, highlightBgUrl),
                new Func2<Drawable, Drawable, StateListDrawable>() {
                    @Override
                    public StateListDrawable call(Drawable normalDrawable, Drawable highlightDrawable) {
                        Drawable bg = highlightDrawable;
                        if (overlay != null) {
                            bg = new LayerDrawable(new Drawable[]{highlightDrawable, overlay});
                        }
                        StateListDrawable stateDrawable = new StateListDrawable();
                        // The focused entry must come before the empty-state catch-all, because a
                        // StateListDrawable uses the first entry that matches; in the other order
                        // the normal picture would show even while focused.
                        stateDrawable.addState(new int[]{android.R.attr.state_focused}, bg);
                        stateDrawable.addState(new int[]{}, normalDrawable);
                        return stateDrawable;
                    }
                }
        )
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<StateListDrawable>() {
                    @Override
                    public void call(StateListDrawable drawable) {
                        // An ImageView gets the drawable as its content; any other view gets it as
                        // its background.
                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageDrawable(drawable);
                        } else {
                            ViewCompat.setBackground(view, drawable);
                        }
                    }
        }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A picture that fails to load leaves the view's background as it was.
                    }
        });
    }

    public static void loadInto(RequestManager glide, final View view, final String url) {
        glide.load(url).into(GlideLoader.createBackgroundTarget(view));
    }

    private static Observable<Drawable> loadDrawable(final View view, final String url) {
        return Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                try {
                    // get() blocks until Glide finishes loading, which is why
                    // subscribeOn(Schedulers.io()) below keeps this off the main thread.
                    subscriber.onNext((Drawable) Glide.with(view.getContext()).load(url).into(-1, -1).get());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

}
