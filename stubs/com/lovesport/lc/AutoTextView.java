package com.lovesport.lc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for the maker's AutoTextView (not served): a plain TextView whose setAutoTextSize takes
 * a size drawn for a 1920 px wide screen.
 */
public class AutoTextView extends TextView {

    public AutoTextView(Context context) {
        super(context);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoTextSize(float designPx) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.scale(Math.round(designPx)));
    }
}
