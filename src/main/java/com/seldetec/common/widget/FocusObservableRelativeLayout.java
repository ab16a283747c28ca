/*
 * Relative layout that reports its own focus gain or loss to one optional observer, after the
 * platform focus handling in onFocusChanged has run.
 */
package com.seldetec.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lovesport.lc.AutoRelativeLayout;

public class FocusObservableRelativeLayout extends AutoRelativeLayout {

    public FocusObservableRelativeLayout(Context context) {
        super(context);
    }

    public FocusObservableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusObservableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds a single observer. Setting a new one replaces the old, and null turns reporting off.
     */
    private FocusObserver focusObserver;

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only this layout's own focus changes reach here, not its children's.
        if (focusObserver != null)
            focusObserver.onFocusStateChanged(this, gainFocus);
    }

    public void setFocusedObserable(FocusObserver focusObserver) {
        this.focusObserver = focusObserver;
    }

    public interface FocusObserver {
        void onFocusStateChanged(View view, boolean focus);
    }
}
