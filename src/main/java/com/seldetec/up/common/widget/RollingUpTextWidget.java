/*
 * Cycles through a list of strings in place: each new line rolls up from below while the previous
 * one rolls out, and the whole widget fades away after the last one. The animations can only be
 * built once layout has run and the height is known, so start waits on a polling runnable until
 * they exist. After the fade-in, a Handler message every 3 seconds advances currentIndex. pause,
 * resume, setTextList and reset control playback by cancelling or sending that message.
 */
package com.seldetec.up.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.seldetec.up.R;
import com.lovesport.lc.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class RollingUpTextWidget extends AutoRelativeLayout {

    private TextView focusTextView;
    private TextView nonFocusTextView;
    private int focusTextY;

    public RollingUpTextWidget(Context context) {
        this(context, null);
    }

    public RollingUpTextWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollingUpTextWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.rolling_up_text_widget_layout, this);

        focusTextView = findViewById(R.id.focus_textview);
        nonFocusTextView = findViewById(R.id.non_focus_textview);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Records the resting Y of the focused text, which both roll animations use as their
        // offset.
        focusTextY = (int) focusTextView.getY();
        layoutReady = true;
        initAnimations();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        initAnimations();
    }

    /**
     * state is 1 after start or resume and 2 after pause; reset and the final fade-out set it back
     * to 0. Only resume reads it.
     */
    private int state = 0;
    private boolean layoutReady;

    private Animation alphaOutAnimation;
    private Animation alphaInAnimation;
    private AnimationSet rollOutSet;
    private AnimationSet rollInSet;

    private List<String> textList = new ArrayList<>();
    private int measuredHeight = 0;
    private boolean measured;

    private void initAnimations() {
        // Nothing is built before the first layout. The call that first sees a positive height
        // still builds the animations, and every later call returns here, so they are never
        // rebuilt.
        if (measured || !layoutReady) {
            return;
        }
        if (measuredHeight > 0) {
            measured = true;
        }
        alphaInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in);
        alphaInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (textList.size() > 0) {
                    focusTextView.setVisibility(VISIBLE);
                    focusTextView.setText(textList.get(0));
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (textList.size() >= 2) {
                    // With fewer than two texts no step is scheduled, so a single text stays on
                    // screen.
                    handler.sendEmptyMessageDelayed(0, 3000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        alphaOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out);
        alphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nonFocusTextView.setAlpha(0);
                nonFocusTextView.setVisibility(INVISIBLE);
                setVisibility(INVISIBLE);
                state = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        alphaOutAnimation.setInterpolator(interpolator);

        Animation alphaInBottom = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in);
        Animation alphaOutTop = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out_50);
        // The incoming text starts measuredHeight - focusTextY below its place; for example, a
        // height of 60 with the text at y 20 starts it 40 px lower before it slides to rest.
        TranslateAnimation rollInTranslate = new TranslateAnimation(0, 0, measuredHeight - focusTextY, 0);
        // The outgoing text starts offset by focusTextY and slides back to its own position while
        // its alpha animation runs.
        TranslateAnimation rollOutTranslate = new TranslateAnimation(0, 0, focusTextY, 0);
        rollInSet = new AnimationSet(true);
        rollInSet.addAnimation(alphaInBottom);
        rollInSet.addAnimation(rollInTranslate);
        rollInSet.setFillAfter(true);
        rollInSet.setDuration(800);
        rollInSet.setInterpolator(interpolator);

        rollOutSet = new AnimationSet(true);
        rollOutSet.addAnimation(alphaOutTop);
        rollOutSet.addAnimation(rollOutTranslate);
        rollOutSet.setDuration(800);
        rollOutSet.setFillAfter(true);
        rollOutSet.setInterpolator(interpolator);
    }

    public void setTextList(List<String> texts) {
        textList.clear();
        textList.addAll(texts);
        // This restarts from the first item and drops any pending step; playback does not continue
        // until start or resume is called.
        currentIndex = 0;
        handler.removeMessages(0);
    }


    private int currentIndex;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example with texts A, B and C: the steps show B and then C, each rolling in over the
            // previous one. At index 2, C rolls out alone and the index becomes 3, and the next
            // step matches neither branch and fades the widget out.
            if (currentIndex + 1 < textList.size()) {
                focusTextView.setText(textList.get(currentIndex + 1));
                nonFocusTextView.setVisibility(VISIBLE);
                nonFocusTextView.setAlpha(1f);
                nonFocusTextView.setText(textList.get(currentIndex));
                focusTextView.startAnimation(rollInSet);
                nonFocusTextView.startAnimation(rollOutSet);
                currentIndex++;
                sendEmptyMessageDelayed(0, 3000);
            } else if (currentIndex == textList.size() - 1) {//最后一个
                focusTextView.clearAnimation();
                focusTextView.setVisibility(INVISIBLE);
                nonFocusTextView.setVisibility(VISIBLE);
                nonFocusTextView.clearAnimation();
                nonFocusTextView.setText(textList.get(currentIndex));
                nonFocusTextView.startAnimation(rollOutSet);
                sendEmptyMessageDelayed(0, 3000);
                currentIndex++;
            } else {
                // This branch is also reached with an empty list, since an index of 0 never equals
                // size - 1, which is -1.
                startAnimation(alphaOutAnimation);
            }

        }
    };

    /**
     * 启动播放
     */
    public void start() {
        // The runnable is posted rather than run directly so that it can re-post itself until the
        // animations exist.
        handler.post(hideRunnable);
        state = 1;
    }

    /**
     * 继续播放，调用暂停后，需要调用这个方法更改状态
     */
    public void resume() {
        if (state == 2) {
            // The step is sent immediately, so resuming advances to the next text at once instead
            // of after 3 seconds.
            handler.sendEmptyMessage(0);
            state = 1;
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        handler.removeMessages(0);
        state = 2;
    }

    public void reset() {
        // pause sets state to 2, so it is overwritten with 0 here; resume then does nothing until
        // start is called again.
        pause();
        textList.clear();
        currentIndex = 0;
        state = 0;
        nonFocusTextView.clearAnimation();
        focusTextView.clearAnimation();
        nonFocusTextView.setVisibility(INVISIBLE);
        focusTextView.setVisibility(INVISIBLE);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            nonFocusTextView.setVisibility(GONE);
            if (measured) {
                setVisibility(VISIBLE);
                startAnimation(alphaInAnimation);
            } else {
                // Retries every 200 ms until initAnimations has seen a positive height.
                handler.postDelayed(hideRunnable, 200);
            }
        }
    };

}
