/*
 * Draws a playback bar in three layers: a background strip, rounded markers for the gap, rest and
 * transition segments of a segment list, and a played part growing from the left edge. setData
 * sums the segment durations into a timeline and records the marker ranges. setProgress sets the
 * played time, and onDraw scales both by the width cached in onMeasure.
 */
package com.seldetec.up.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.seldetec.up.page.player.model.segment.Segment;
import com.lovesport.lc.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayerProgressBar extends View {

    private Paint paint;
    private long duration;
    private long progress;
    private RectF rect;

    /**
     * Start and end are offsets on the same timeline as duration, in the unit of the segment
     * durations.
     */
    public class ProgressSegment {
        public long start;
        public long end;

        public ProgressSegment(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    private int backgroundColor = Color.parseColor("#33000000");
    private int segmentColor = Color.parseColor("#66ffffff");
    private int playedColor = Color.parseColor("#a3a4a8");

    private List<ProgressSegment> segments = new ArrayList<>();

    private int width, height;

    public PlayerProgressBar(Context context) {
        super(context);
        init();
    }

    public PlayerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        DensityUtil.scaleView(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        rect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no markers, nothing is drawn, not even the played part.
        if (segments.size() <= 0) {
            return;
        }
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(segmentColor);
        for (int i = 0; i < segments.size(); i++) {
            ProgressSegment segment = segments.get(i);
            // This uses integer division: a height of 30 gives an inset of 6 on every side.
            float margin = height / 5;
            // Positions scale linearly: with duration 600 and width 300, a segment from 60 to 90
            // spans x 30 to 45.
            float start = (float)segment.start / (float)duration * (float)width;
            float end = (float)segment.end / (float)duration * (float)width;
            // Short markers are stretched to the bar height, so with a height of 30 the 15-wide
            // marker above becomes 30 wide.
            if (end - start < height) {
                end = start + height;
            }
            float segmentWidth = end - start;
            rect.set(start + margin, 0 + margin, end - margin, height - margin);
            canvas.drawRoundRect(rect, segmentWidth / 2, segmentWidth / 2, paint);
        }
        paint.setColor(playedColor);
        // Drawn last, so the played part covers the markers it has already passed.
        canvas.drawRect(0, 0, (float)progress / (float)duration * (float)width, height, paint);
    }

    /**
     * Replaces the segments and the total duration.
     */
    public void setData(List<Segment> data) {
        segments.clear();
        duration = 0;
        // For the segments work 30, rest 10, work 20, this records one marker from 30 to 40 and a
        // total duration of 60.
        for (Segment segment : data) {
            if ("gap".equals(segment.getType()) || "rest".equals(segment.getType()) || "transition".equals(segment.getType())) {
                segments.add(new ProgressSegment(duration, duration + segment.getDuration()));
            }
            duration += segment.getDuration();
        }
        invalidate();
    }

    public void setProgress(long progress) {
        // Clamps only values above the duration, and only once a positive duration exists.
        this.progress = (duration > 0 && progress > duration) ? duration : progress;
        invalidate();
    }

}
