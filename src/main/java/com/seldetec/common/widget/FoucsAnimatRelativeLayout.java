/*
 * Container whose direct children are made focusable and clickable, enlarged through
 * FocusAnimatorUtil when focused and shrunk when they lose focus. requestChildFocus records the
 * current and previous focused indices, and the custom drawing order uses them to draw the focused
 * child last and the previous one just before it, so a scaled child overlaps its neighbours. Child
 * clicks and focus changes are forwarded to optional listeners.
 */
package com.seldetec.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.seldetec.common.R2;
import com.lovesport.lc.AutoRelativeLayout;

/**
 * a layout which can make focused child scaled and zoomout.
 * <br>注意：此容器只可以直接包含可{@link View#isFocusable()}的直接子容器；不可以包含子容器的子容器也不可以有控件可以获取焦点；比如一个margin_2x高度的divder不可以为可以获取焦点的控件.．
 */
public class FoucsAnimatRelativeLayout extends AutoRelativeLayout implements View.OnClickListener {
    private ChildFocusListener childFocusListener;
    private ChildClickListener childClickListener;
    /**
     * Read from the scale_coefficient attribute with a default of 2, and passed to
     * FocusAnimatorUtil for every child.
     */
    private int scaleCoefficient = 2; //放大倍数
    /**
     * Both indices are -1 until a child first requests focus.
     */
    private int focusedIndex = -1;  //获取焦点的子view的index
    private int previousFocusedIndex = -1;  //上一次获取焦点的子view的index
    private Rect paddingRect = new Rect();
    private Rect drawingRect = new Rect();

    public FoucsAnimatRelativeLayout(Context context) {
        this(context, null);
    }

    public FoucsAnimatRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoucsAnimatRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets scaled children draw beyond their own bounds and this layout's padding.
        setClipChildren(false);
        setClipToPadding(false);

        TypedArray ta = context.obtainStyledAttributes(attrs, R2.Styleable.FoucsAnimatRelativeLayout);
        scaleCoefficient = ta.getInt(R2.Styleable.FoucsAnimatRelativeLayout_scale_coefficient, 2);
        ta.recycle();

        enableChildDrawingOrder();
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
        // Each added child is wired to the shared focus and click listeners and is then given the
        // same shrink call used on blur, with the second flag set to true.
        super.addView(child, index, params);
        child.setFocusable(true);
        child.setFocusableInTouchMode(true);
        child.setClickable(true);
        child.setOnFocusChangeListener(focusChangeListener);
        child.setOnClickListener(this);

        FocusAnimatorUtil.getFocusAnimator(child, scaleCoefficient).animateFocus(false, true);
    }

    private void enableChildDrawingOrder() {
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        return computeDrawingOrder(childCount, index);
    }

    // draws the focused child last and the previously focused one just before it
    private int computeDrawingOrder(int childCount, int index) {
        int order;
        // With no focused child, or a stored index at or past the current child count, the default
        // order is used.
        if (focusedIndex == -1 || focusedIndex >= childCount) {
            order = super.getChildDrawingOrder(childCount, index);
        } else {
            if (previousFocusedIndex == -1 || previousFocusedIndex == focusedIndex) {
                // Example with 5 children and focusedIndex 1: draw positions 0 to 4 map to
                // children 0, 2, 3, 4, 1.
                if (index == childCount - 1) {
                    order = focusedIndex;
                } else if (index >= focusedIndex) {
                    order = index + 1;
                } else {
                    order = index;
                }
            } else {
                // Example with 5 children, focused 3 and previous 1: positions 0 to 4 map to
                // children 0, 2, 4, 1, 3, so every child is drawn exactly once.
                int smallIndex = Math.min(focusedIndex, previousFocusedIndex);
                int bigIndex = Math.max(focusedIndex, previousFocusedIndex);

                if (index == childCount - 1) {
                    order = focusedIndex;
                } else if (index == childCount - 2) {
                    order = previousFocusedIndex;
                } else {
                    if (index >= bigIndex - 1) {
                        order = index + 2;
                    } else {
                        if (index >= smallIndex) {
                            order = index + 1;
                        } else {
                            order = index;
                        }
                    }
                }
            }
        }
        return order;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // The previous index is saved before the new one is stored. Focusing the same child again
        // makes both indices equal, which uses the single-focus order.
        super.requestChildFocus(child, focused);
        previousFocusedIndex = focusedIndex;
        focusedIndex = indexOfChild(child);
    }

    /**
     * Notifies the listener first, then scales. The tag_enlarged tag stops a repeated enlargement
     * when focus is gained twice without being lost, and a missing tag counts as not enlarged.
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onFocusChange(View focusedView, boolean hasFocus) {
            // notify listener
            if (childFocusListener != null) {
                childFocusListener.onFocusChange(focusedView, hasFocus);
            }

            Boolean enlarged = (Boolean) focusedView.getTag(R2.Id.tag_enlarged);
            if (enlarged == null) {
                enlarged = false;
            }

            //获取焦点，且焦点未放大时，先放大
            if (hasFocus) {
                if (!enlarged) { //避免重复放大视图
                    enlargeView(focusedView);

                    // Invalidates the child's bounds mapped into this layout's coordinates and
                    // widened by paddingRect on each side.
                    focusedView.getDrawingRect(drawingRect);
                    offsetDescendantRectToMyCoords(focusedView, drawingRect);
                    drawingRect.top -= paddingRect.top;
                    drawingRect.bottom += paddingRect.bottom;
                    drawingRect.left -= paddingRect.left;
                    drawingRect.right += paddingRect.right;
                    invalidate(drawingRect);
                }
                focusedView.setTag(R2.Id.tag_enlarged, true);
            } else {
                if (enlarged) {
                    shrinkView(focusedView);

                    focusedView.getDrawingRect(drawingRect);
                    offsetDescendantRectToMyCoords(focusedView, drawingRect);
                    // On shrink the dirty area is widened by a further 300 px on every side.
                    drawingRect.top -= paddingRect.top + 300;
                    drawingRect.bottom += paddingRect.bottom + 300;
                    drawingRect.left -= paddingRect.left + 300;
                    drawingRect.right += paddingRect.right + 300;
                    invalidate(drawingRect);
                }
                focusedView.setTag(R2.Id.tag_enlarged, false);
            }
        }
    };

    /**
     * Forwards the click of any child added through addView.
     */
    @Override
    public void onClick(View v) {
        if (childClickListener != null) {
            childClickListener.onClick(v);
        }
    }

    public void setChildFocusChangeListener(final ChildFocusListener childFocusListener) {
        this.childFocusListener = childFocusListener;
    }

    public void setChildClickListener(ChildClickListener listener) {
        this.childClickListener = listener;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void enlargeView(View focusedView) {
        FocusAnimatorUtil.getFocusAnimator(focusedView, scaleCoefficient).animateFocus(true, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void shrinkView(View focusedView) {
        FocusAnimatorUtil.getFocusAnimator(focusedView, scaleCoefficient).animateFocus(false, false);
    }

    public interface ChildClickListener {
        void onClick(View view);
    }

    public interface ChildFocusListener {
        void onFocusChange(View focusedView, boolean hasFocus);
    }

}
