/*
 * Forwards this layout's own focus changes to a single custom listener after the normal focus
 * handling has run.
 */
package com.seldetec.up.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lovesport.lc.AutoFrameLayout;

/**
 * 当对应的View获取焦点时，自定义FrameLayout响应onFocusChanged回调
 */
public class FocusIndicateFrameLayout extends AutoFrameLayout {
	public FocusIndicateFrameLayout(Context context) {
		super(context);
	}

	public FocusIndicateFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusIndicateFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The listener receives this layout and the gain-or-loss flag; with no listener set, only
        // super runs.
        if (listener != null) {
			listener.onFocusChange(this, gainFocus);
        }
	}

	private FocusChangeListener listener;

	/**
	 * Holds one listener; a new call replaces the old one, and null removes it.
	 */
	public void setCustomOnFocusChangeListener(FocusChangeListener l){
		this.listener = l;
	}

	public interface FocusChangeListener{
		void onFocusChange(View view, boolean hasFocus);
	}
}
