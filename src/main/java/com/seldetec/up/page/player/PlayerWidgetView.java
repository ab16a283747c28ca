/*
 * Drives the exercise overlay. Its setters fill the course texts and size the progress bar to the
 * summed durations of all segments, and the caller then advances the bar with setSeekBarProgress.
 * showItem runs one widget at a time on a 100 ms timer and cancels the previous one. pause and
 * resume follow playback, while stopAll or release end the widget. Voice cues play when the
 * count-down number changes and on each rhythm beat that is reached.
 */
package com.seldetec.up.page.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldetec.up.R;
import com.seldetec.up.download.PausableCountDownTimer;
import com.seldetec.up.page.player.media.SoundEffects;
import com.seldetec.up.page.player.model.item.CountDownWidget;
import com.seldetec.up.page.player.model.item.CountNumberWidget;
import com.seldetec.up.page.player.model.item.TipsWidget;
import com.seldetec.up.page.player.model.item.Widget;
import com.seldetec.up.page.player.model.segment.Segment;

import java.util.List;

/**
 * The overlay over an exercise video: course title and mode, calories, the next exercise, the
 * course progress, and the timed widgets of the exercise (a count-down, a counted rhythm, tips).
 */
public class PlayerWidgetView extends FrameLayout {
    private final TextView courseTitle;
    private final TextView courseMode;
    private final TextView calorie;
    private final TextView nextAction;
    private final TextView widgetText;
    private final ProgressBar seekBar;
    private PausableCountDownTimer widgetTimer;

    public PlayerWidgetView(Context context) {
        this(context, null);
    }

    public PlayerWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.player_widget_view, this, true);
        courseTitle = (TextView) findViewById(R.id.widget_course_title);
        courseMode = (TextView) findViewById(R.id.widget_course_mode);
        calorie = (TextView) findViewById(R.id.widget_calorie);
        nextAction = (TextView) findViewById(R.id.widget_next_action);
        widgetText = (TextView) findViewById(R.id.widget_text);
        seekBar = (ProgressBar) findViewById(R.id.widget_seek_bar);
    }

    public void setCourseMode(int mode) {
        // Mode 1 shows the learning label, and every other value shows training.
        courseMode.setText(mode == 1 ? R.string.course_mode_learning : R.string.course_mode_training);
    }

    public void setCourseTitle(String title) {
        courseTitle.setText(title);
    }

    /** The progress bar spans the whole course. */
    public void setItemData(List<Segment> items) {
        long total = 0;
        for (Segment item : items) {
            total += item.getDuration();
        }
        // Durations are summed in a long and then cast to int for the bar's max; for example,
        // three 60000 ms segments give 180000.
        seekBar.setMax((int) total);
    }

    public void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setCalorie(int value) {
        calorie.setText(getContext().getString(R.string.widget_calorie, value));
    }

    public void setNextActionTitle(String title) {
        // INVISIBLE rather than GONE keeps the line's space in the layout when there is no next
        // exercise.
        nextAction.setVisibility(TextUtils.isEmpty(title) ? INVISIBLE : VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            nextAction.setText(getContext().getString(R.string.text_with_next_action_name, title));
        }
    }

    /** Shows a due widget for its duration: counted down, counted to its rhythm, or its tips. */
    public void showItem(final Widget widget, final String actionName, final SoundEffects voice) {
        stopAll();
        widget.start();
        widgetText.setVisibility(VISIBLE);
        if (widget instanceof TipsWidget) {
            widgetText.setText(TextUtils.join("\n", ((TipsWidget) widget).getTips()));
        }
        final long duration = widget.getDuration();
        // Ticks every 100 ms, so rhythm beats land within about a tenth of a second of their set
        // times.
        widgetTimer = new PausableCountDownTimer(duration, 100, true) {
            // Counts the rhythm beats already shown. It lives in the timer, so each showItem
            // starts again from zero.
            private int counted;

            @Override
            public void onTick(long millisUntilFinished) {
                long elapsed = duration - millisUntilFinished;
                if (widget instanceof CountDownWidget) {
                    CountDownWidget countDown = (CountDownWidget) widget;
                    // Seconds left are the widget's count minus the whole seconds elapsed, floored
                    // at 0: a count of 10 after 3400 ms gives 7.
                    long left = countDown.getCount() - elapsed / 1000;
                    String text = actionName + " " + Math.max(left, 0);
                    // The text and voice change only when the shown number changes, so the 100 ms
                    // ticks give one beat per second rather than ten.
                    if (!text.equals(widgetText.getText().toString())) {
                        widgetText.setText(text);
                        voice.playCountDown();
                    }
                } else if (widget instanceof CountNumberWidget) {
                    Long[] rhythm = ((CountNumberWidget) widget).getCountRhythm();
                    // Catches up on every beat whose time has passed, so a late tick still counts
                    // each one. Beats at 500, 1000 and 1500 ms, with counted at 0 and a tick at
                    // 1600 ms, show 1, 2 and then 3 and play three ticks.
                    while (counted < rhythm.length && rhythm[counted] <= elapsed) {
                        counted++;
                        widgetText.setText(actionName + " " + counted);
                        voice.playTick();
                    }
                }
            }

            @Override
            public void onFinish() {
                // The text hides when the widget's time runs out; stopAll hides it when the timer
                // is cancelled instead.
                widgetText.setVisibility(INVISIBLE);
            }

            @Override
            public void onCancel() {
            }
        };
        widgetTimer.start();
    }

    public void pause() {
        if (widgetTimer != null) {
            widgetTimer.pause();
        }
    }

    public void resume() {
        if (widgetTimer != null) {
            widgetTimer.resume();
        }
    }

    public void stopAll() {
        release();
        widgetText.setVisibility(INVISIBLE);
    }

    public void release() {
        if (widgetTimer != null) {
            widgetTimer.cancel();
            widgetTimer = null;
        }
    }
}
