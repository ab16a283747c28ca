/*
 * Relative layout that takes focus itself in place of its children and animates its own scale
 * toward focus or normal factors when focus changes. Scale factors and duration come from styled
 * attributes and fall back to the field defaults. Without a custom background, a mask drawable is
 * set on focus and cleared on blur. A listener set from outside is chained after the animation
 * starts, because the real focus listener slot holds this view.
 */
package com.seldetec.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.seldetec.common.R2;
import com.lovesport.lc.AutoRelativeLayout;

public class FocusAnimRelativeLayout extends AutoRelativeLayout implements View.OnFocusChangeListener {
    /**
     * Caller's listener. The overridden setOnFocusChangeListener stores it here, and onFocusChange
     * calls it last.
     */
    private View.OnFocusChangeListener focusChangeListener;
    private boolean hasCustomBackground = false;

    private float focusScaleX = 1.10f;   //获得焦点控件在列方向放大倍数
    private float focusScaleY = 1.10f;   //获得焦点控件在行方向放大倍数
    private float normalScaleX = 1.0f;   //失去焦点控件在列方向放大倍数
    private float normalScaleY = 1.0f;   //失去焦点控件在行方向放大倍数

    private float animDuration = 300;

    /**
     * for instantiation by xml
     */
    public FocusAnimRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each attribute falls back to the current field value. An exception while reading leaves
        // the remaining values at their defaults, and the array is recycled either way.
        TypedArray ta = context.obtainStyledAttributes(attrs, R2.Styleable.FocusAnimRelativeLayout);
        if (ta != null) {
            try {
                normalScaleX = ta.getFloat(R2.Styleable.FocusAnimRelativeLayout_scale_x_def, normalScaleX);
                normalScaleY = ta.getFloat(R2.Styleable.FocusAnimRelativeLayout_scale_y_def, normalScaleY);
                focusScaleX = ta.getFloat(R2.Styleable.FocusAnimRelativeLayout_scale_x_focus, focusScaleX);
                focusScaleY = ta.getFloat(R2.Styleable.FocusAnimRelativeLayout_scale_y_focus, focusScaleY);
                animDuration = ta.getFloat(R2.Styleable.FocusAnimRelativeLayout_scale_duration, animDuration);
            } catch (Exception e) {
            } finally {
                ta.recycle();
            }
        }

        // check background
        String bk = attrs != null ? attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") : null;
        // The mask drawable is skipped only when the raw android:background attribute string
        // equals "@0".
        if ("@0".equals(bk)) {
            hasCustomBackground = true;
        }

        // disable focus on descdant
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Blocking descendants makes this layout the focus target, so its own onFocusChange drives
        // the animation.
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        super.setOnFocusChangeListener(this);

        if (!hasCustomBackground) {
            setBackgroundResource(R2.Drawable2.focus_rectangle_black); // 蒙层
        }

        // Runs for every instance, so any background set above or by the XML is removed. The mask
        // appears only after focus arrives.
        ViewCompat.setBackground(this, null);
    }

    /**
     * for instantiation by java code
     */
    public FocusAnimRelativeLayout(Context context) {
        this(context, null);
    }

    /**
     * for instantiation by xml
     */
    public FocusAnimRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * set pivot and center
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Centres the pivot on every measure so scaling grows evenly around the middle. For
        // example, 200x100 gives a pivot of (100, 50).
        setPivotX((float) getMeasuredWidth() / 2);
        setPivotY((float) getMeasuredHeight() / 2);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        this.focusChangeListener = l;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Animates over animDuration milliseconds, cast from float to long. With the defaults the
        // scale goes to 1.10 on focus and back to 1.0 on blur.
        if (hasFocus) {
            if (!hasCustomBackground) {
                setBackgroundResource(R2.Drawable2.focus_rectangle_black); // 蒙层
            }
            // focus
            ViewCompat.animate(v)
                    .scaleY(focusScaleY)
                    .scaleX(focusScaleX)
                    .setDuration((long) animDuration)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .start();
        } else {
            if (!hasCustomBackground) {
                ViewCompat.setBackground(v, null);
            }
            // un focus
            ViewCompat.animate(v)
                    .scaleY(normalScaleY)
                    .scaleX(normalScaleX)
                    .setDuration((long) animDuration)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .start();
        }
        if (focusChangeListener != null)
            focusChangeListener.onFocusChange(v, hasFocus);
    }

}
