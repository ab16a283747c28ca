/*
 * Paints a filled rectangle under the text whose width follows a progress value clamped to 0–1,
 * and redraws on every change.
 */
package com.seldetec.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button text whose background fills from the left with the progress (0 to 1) of a download.
 */
public class WkProgressTextView extends TextView {
    private final Paint fill = new Paint();
    private float progress;

    public WkProgressTextView(Context context) {
        this(context, null);
    }

    public WkProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0x883FC29A);
    }

    public void setProgress(float progress) {
        // Clamping keeps the fill inside the view: 1.4 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(progress, 1f));
        invalidate();
    }

    public void reset() {
        setProgress(0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the text stays on top. At 0.5 on a 200-pixel-wide view, the
        // fill covers the left 100 pixels.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), fill);
        super.onDraw(canvas);
    }
}
