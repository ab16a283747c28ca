/*
 * Draws a background ring with a quarter-circle arc that turns 6 degrees every 16 ms once started,
 * by scheduling itself through the drawable's callback.
 */
package com.seldetec.up.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A ring with a turning arc, drawn to the bounds; start() keeps it turning.
 */
public class LogoSpinner extends Drawable implements Runnable {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle;

    public LogoSpinner() {
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(0x4DFFFFFF);
        arc.setStyle(Paint.Style.STROKE);
        arc.setColor(0xFF4FC3F7);
    }

    public void start() {
        // Unscheduling first keeps repeated start calls from queueing several runners, which would
        // speed up the turn.
        unscheduleSelf(this);
        scheduleSelf(this, SystemClock.uptimeMillis() + 16);
    }

    @Override
    public void run() {
        // The modulo keeps the angle within 0–359. At one step per 16 ms, a full turn takes 60
        // steps, about 960 ms.
        angle = (angle + 6) % 360;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + 16);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is a 24th of the smaller side but at least 2, and the oval is inset by a full
        // stroke.
        float stroke = Math.max(2, Math.min(getBounds().width(), getBounds().height()) / 24f);
        ring.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        oval.set(getBounds());
        oval.inset(stroke, stroke);
        canvas.drawOval(oval, ring);
        canvas.drawArc(oval, angle, 90, false, arc);
    }

    @Override
    public void setAlpha(int alpha) {
        // Scales the requested alpha by the ring's own alpha from the constructor, so 255 keeps
        // 0x4D and 128 gives 0x26.
        ring.setAlpha(alpha * 0x4D / 255);
        arc.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ring.setColorFilter(colorFilter);
        arc.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
