/*
 * TextSwitcher that cycles through a list of texts on its own message queue, showing each for
 * intervalMillis. setTexts shows the first text at once and starts the cycle only when there are
 * two or more texts. stopSwitching removes the pending step.
 */
package com.seldetec.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * auto switch texts
 */
public class AutoTextSwitcher extends TextSwitcher {

    private ArrayList<String> texts = new ArrayList<String>();
    private int currentIndex;
    private int intervalMillis = 3000;

    /**
     * Advances cyclically: with 3 texts the index goes 1, 2, 0, 1. Each run reposts itself, even
     * when the list is empty, so only stopSwitching ends the cycle.
     */
    private Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            final int count = texts.size();
            if (count != 0) {
                currentIndex = (currentIndex + 1) % count;
                setText(texts.get(currentIndex));
            }
            removeCallbacks(switchRunnable);
            postDelayed(switchRunnable, intervalMillis);
        }
    };

    public AutoTextSwitcher(Context context) {
        super(context);
    }

    public AutoTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * set texts to show
     */
    public void setTexts(List<String> textList) {
        // safe check
        if (textList == null || textList.isEmpty()) {
            // Null or empty input returns early and keeps the current texts and any running cycle.
            return;
        }
        // stop switching
        stopSwitching();
        // clear and copy new texts
        this.texts.clear();
        this.texts.addAll(textList);
        // show first text
        final String firstText = texts.get(0);
        // setCurrentText shows the text without the switch animation, and the index resets to 0 to
        // match it.
        setCurrentText(firstText);
        currentIndex = 0;
        // multiple text start switching
        if (textList.size() > 1) {
            // start switching
            removeCallbacks(switchRunnable);
            postDelayed(switchRunnable, intervalMillis);
        }
    }

    /**
     * stop switching
     */
    public void stopSwitching() {
        removeCallbacks(switchRunnable);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setInterval(int intervalMillis) {
        // Values at or below 3000 become 3000. The new interval applies from the next repost.
        if (intervalMillis > 3000)
            this.intervalMillis = intervalMillis;
        else
            this.intervalMillis = 3000;
    }

}
