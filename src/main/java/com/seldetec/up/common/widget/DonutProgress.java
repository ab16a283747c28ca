/*
 * Draws a background ring, then an arc starting at the top and sweeping clockwise by progress over
 * max. The text is centred and sized to a third of the view's height.
 */
package com.seldetec.up.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, with a text in its centre.
 */
public class DonutProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max = 100;
    private float progress;
    private String text = "";

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        // A max of zero or less is ignored, which keeps the division in onDraw from being by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(float progress) {
        // Progress is clamped to 0..max, so the arc never exceeds a full turn.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, and the ring is inset by half of it so the
        // stroke stays inside the view. On a 100x100 view the stroke is 10 and the ring spans 5 to
        // 95.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        ringPaint.setStrokeWidth(stroke);
        ring.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        ringPaint.setColor(0x55FFFFFF);
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(0xFF3FC29A);
        // -90 degrees starts at twelve o'clock. Progress 25 with max 100 sweeps 90 degrees.
        canvas.drawArc(ring, -90, 360f * progress / max, false, ringPaint);
        textPaint.setTextSize(getHeight() / 3f);
        // Subtracting ascent and descent and then halving puts the text's vertical centre at the
        // view's centre.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
