/*
 * Shows one timed screen at a time between exercises, using a single timer that each show
 * replaces. The three public show methods differ only in the texts they pass and in whether a
 * voice beat plays each second. The caller pauses and resumes the count-down along with playback,
 * and calls hide or release when leaving. The callback is run from onFinish, while the onCancel
 * override does nothing.
 */
package com.seldetec.up.page.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldetec.up.R;
import com.seldetec.up.download.PausableCountDownTimer;
import com.seldetec.up.page.player.media.SoundEffects;
import com.seldetec.up.page.player.model.segment.GapSegment;
import com.seldetec.up.page.player.model.segment.RestSegment;
import com.seldetec.up.page.player.model.segment.Segment;
import com.seldetec.up.page.player.model.segment.TransitionSegment;

/**
 * The screen between exercises: a short gap, a rest with the next exercise's name, or the
 * count-down into an exercise. Each lasts its segment's duration and then calls back.
 */
public class PlayerTransitionView extends FrameLayout {
    private final TextView title;
    private final TextView subTitle;
    private final TextView countDown;
    private PausableCountDownTimer timer;

    public interface TransitionCallback {
        void onFinished();
    }

    public PlayerTransitionView(Context context) {
        this(context, null);
    }

    public PlayerTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.player_transition_view, this, true);
        title = (TextView) findViewById(R.id.transition_title);
        subTitle = (TextView) findViewById(R.id.transition_sub_title);
        countDown = (TextView) findViewById(R.id.transition_count_down);
        // The view starts hidden, and show makes it visible.
        setVisibility(GONE);
    }

    public void showTransition(GapSegment segment, TransitionCallback callback) {
        show(segment, "", "", null, callback);
    }

    public void showRest(RestSegment segment, String nextName, TransitionCallback callback) {
        show(segment, getContext().getString(R.string.transition_rest),
                nextName.isEmpty() ? "" : getContext().getString(R.string.text_with_next_action_name, nextName), null, callback);
    }

    public void showCountdown(TransitionSegment segment, SoundEffects voice, TransitionCallback callback) {
        show(segment, segment.getTitle(), segment.getSubTitle(), voice, callback);
    }

    /** Shows the texts and counts the segment down in seconds, with a voice beat each second. */
    private void show(Segment segment, String titleText, String subTitleText, final SoundEffects voice,
                      final TransitionCallback callback) {
        // Any running count-down is cancelled first, so two timers never drive this view at once.
        release();
        title.setText(titleText);
        subTitle.setText(subTitleText);
        // Milliseconds are rounded up to whole seconds: 2500 ms shows 3, 3000 ms shows 3, and 0 ms
        // shows 0.
        countDown.setText(String.valueOf((segment.getDuration() + 999) / 1000));
        setVisibility(VISIBLE);
        timer = new PausableCountDownTimer(segment.getDuration(), 1000, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The same rounding runs on each tick, so a 3000 ms segment with about 1800 ms
                // left shows 2.
                countDown.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                if (voice != null) {
                    voice.playCountDown();
                }
            }

            @Override
            public void onFinish() {
                // The timer is cleared before the callback, so pause, resume and release
                // afterwards act on nothing, and a show called from within the callback finds no
                // timer to cancel.
                timer = null;
                callback.onFinished();
            }

            @Override
            public void onCancel() {
            }
        };
        timer.start();
    }

    public void hide() {
        release();
        setVisibility(GONE);
    }

    public void pauseCountDown() {
        if (timer != null) {
            timer.pause();
        }
    }

    public void resumeCountDown() {
        if (timer != null) {
            timer.resume();
        }
    }

    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
