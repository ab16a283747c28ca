/*
 * Draws a segmented progress bar: the measured width is split into nodeCount equal segments
 * separated by nodeSpacing, and the first currentNodeNum of them are filled. The first and last
 * segments get rounded outer ends. The color comes from the color attribute when one is set.
 * Otherwise each draw picks a flat color or a gradient of the progress_green, progress_yellow and
 * progress_red colors, based on how much of the width is filled. onMeasure caches the size that
 * onDraw and updateColor rely on, and setCurrentNodeNum triggers a redraw.
 */
package com.seldetec.up.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.seldetec.up.R;
import com.lovesport.lc.DensityUtil;

public class WkProgressBar extends View {

    private int nodeCount;
    private int nodeSpacing;
    private int currentNodeNum;
    private int color;
    private boolean hasColorAttr;

    private Paint paint;
    private int width;
    private int height;

    public WkProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WkProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MutiProgress);
        // Attributes are read by position within the MutiProgress styleable. The count defaults to
        // 0, the spacing to 10 before DensityUtil.dp2px, the filled count to 1 and the color to
        // white.
        nodeCount = typedArray.getInteger(0, 0);
        nodeSpacing = DensityUtil.dp2px(typedArray.getDimensionPixelSize(1, 10));
        currentNodeNum = typedArray.getInt(2, 1);
        color = typedArray.getColor(3, context.getResources().getColor(R.color.white));
        // This records whether a color was given, which switches updateColor between a flat color
        // and the gradient.
        hasColorAttr = typedArray.hasValue(3);
        typedArray.recycle();
        DensityUtil.adaptView(this);
        initPaint();

    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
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

        updateColor();

        // Example: a width of 300 with 3 nodes and a spacing of 15 gives (300 - 30) / 3 = 90 px
        // per node, so node 1 spans 105 to 195.
        int nodeWidth = (width - ((nodeCount - 1) * nodeSpacing)) / nodeCount;

        for (int i = 0; i < currentNodeNum; i++) {
            int start = (i * (nodeWidth + nodeSpacing));
            int end = (i + 1) * nodeWidth + i * nodeSpacing;
            int radius = height / 2;
            if (i == 0) {
                canvas.drawCircle(start + radius, radius, radius, paint);
                canvas.drawRect(start + radius, 0, end, height, paint);
            } else if (i == nodeCount - 1) {
                canvas.drawRect(start, 0, end - radius, height, paint);
                canvas.drawCircle(end - radius, radius, radius, paint);
            } else {
                canvas.drawRect(start, 0, end, height, paint);
            }

        }
    }

    public void setCurrentNodeNum(int num) {
        currentNodeNum = num;
        invalidate();
    }

    private void updateColor() {
        if (hasColorAttr) {
            paint.setColor(color);
        } else {
            int[] colors = new int[]{getResources().getColor(R.color.progress_green), getResources().getColor(R.color.progress_yellow), getResources().getColor(R.color.progress_red)};
            float startOffset = 3;
            float endOffset = 3;
            // This is the filled length in pixels. With the example above and 2 filled nodes, 90 *
            // 2 + 15 = 195, so progress is 195 / 300 = 0.65.
            float progressWidth = (float) ((width - ((nodeCount - 1) * nodeSpacing)) / nodeCount) * currentNodeNum;
            float paddingWidth = nodeSpacing * (currentNodeNum - 1);
            if (progressWidth + paddingWidth > 0 && width != 0) {
                float progress = (progressWidth + paddingWidth) / width;
                // Up to a third filled draws in the first color alone. Up to two thirds blends the
                // first two colors, and anything more blends all three.
                if (progress <= 0.33333333f) {
                    paint.setShader(null);
                    paint.setColor(colors[0]);
                } else {
                    int colorCount = progress <= 0.66666667f ? 2 : 3;
                    int[] newColors = new int[colorCount];
                    System.arraycopy(colors, 0, newColors, 0, colorCount);
                    float[] offsets = new float[colorCount];
                    if (colorCount == 2) {
                        offsets[0] = 0;
                        offsets[1] = 1 - offsets[0];
                    } else {
                        offsets[0] = 0;
                        offsets[1] = width / 3 / (progressWidth + paddingWidth);
                        offsets[2] = 1 - offsets[0] * 2;
                    }
                    offsets[offsets.length - 1] = 1;
                    // The gradient runs from (3, 3) to the filled fraction of the width, 297 *
                    // 0.65 ≈ 193 in the example. Its colors are spread evenly because no positions
                    // are passed.
                    LinearGradient linearGradient = new LinearGradient(startOffset, startOffset, (width - endOffset) * progress, height - endOffset, newColors, null, Shader.TileMode.MIRROR);
                    paint.setShader(linearGradient);
                }
            }
        }
    }
}
