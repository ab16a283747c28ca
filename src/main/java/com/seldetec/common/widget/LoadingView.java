/*
 * A loading overlay that plays a frame animation. showLoading makes it visible, records the start
 * time and starts the frames. hideLoading schedules a fade-out so the overlay stays up for a
 * minimum span. When the fade ends, the frames stop and the view is set to GONE.
 */
package com.seldetec.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.seldetec.common.R2;
import com.lovesport.lc.AutoFrameLayout;

public class LoadingView extends AutoFrameLayout implements Animation.AnimationListener {
    private AnimationDrawable frameAnimation;
    private long startTime;
    private final Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            fadeOut();
        }
    };

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateView(context);
    }

    private void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R2.Layout.layout_loading_view, this);
    }

    public void showLoading(int bkgResId, int loadResId) {
        // A loadResId of -1 makes the call do nothing, and a bkgResId of -1 keeps the current
        // background.
        if (loadResId != -1) {
            // A fade still pending from the last hideLoading would hide this load.
            removeCallbacks(fadeOutRunnable);
            setVisibility(View.VISIBLE);
            if (bkgResId != -1) {
                setBackgroundResource(bkgResId);
            }

            ImageView ivLoading = (ImageView) findViewById(R2.Id.loading);

            startTime = System.currentTimeMillis();

            ivLoading.setImageResource(loadResId);
            // The loading resource must be a frame-animation drawable for this cast to succeed.
            frameAnimation = (AnimationDrawable) ivLoading.getDrawable();
            frameAnimation.start();
        }
    }

    public void hideLoading() {
        // Keeps the overlay up about 1600 ms from showLoading, with a delay of at least 400 ms.
        // Shown 500 ms ago, the delay is 1100 ms; shown 1400 ms ago, the result of 200 is raised
        // to 400.
        long deltaTime = 1600L - (System.currentTimeMillis() - startTime);
        if (deltaTime <= 400L) {// 如果小于动画时间则延迟动画时间
            deltaTime = 400L;
        }

        postDelayed(fadeOutRunnable, deltaTime);
    }

    private void fadeOut() {
        Animation amin = AnimationUtils.loadAnimation(getContext(), R2.Anim.anim_alpha_out);
        if (amin != null) {
            amin.setAnimationListener(this);
            startAnimation(amin);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Null if showLoading never ran with a valid resource.
        if (frameAnimation != null) {
            frameAnimation.stop();
        }

        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
