/*
 * Reorders child drawing so the child that holds focus is drawn last, on top, and the child that
 * held focus before it is drawn just beneath it. requestChildFocus records both indices, and
 * getChildDrawingOrder maps each drawing step to a child index from them. Every other child keeps
 * its relative order.
 */
package com.seldetec.up.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lovesport.lc.AutoRelativeLayout;

public class DrawingChildInOrderRelativeLayout extends AutoRelativeLayout {
	private int focusedIndex = -1;
	private int previousFocusedIndex = -1;

	/**
	 * 构造函数
	 */
	public DrawingChildInOrderRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Children may then draw beyond their own bounds and into this layout's padding.
		this.setClipChildren(false);
		this.setClipToPadding(false);
		enableOrdering();

		this.context = context;
	}

	/**
	 * 构造函数
	 */
	public DrawingChildInOrderRelativeLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawingChildInOrderRelativeLayout(final Context context) {
		this(context, null);
	}

	private Context context;

	/**
	 * 允许可以改变绘制顺序
	 */
	private void enableOrdering() {
		// Without this flag the framework does not call getChildDrawingOrder.
		this.setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected int getChildDrawingOrder(final int childCount, final int index) {
		final int result = remapDrawingOrder(childCount, index);

		return result;
	}

	/**
	 * 重新绘制子View的顺序，保持获取焦点的子View在最上层绘制
	 * 
	 * @param childCount 子View个数
	 * @param index 被绘制的子View的索引
	 * @return 调整后的索引
	 */
	private int remapDrawingOrder(final int childCount, final int index) {
		int result;
		// With no focus, or a stale index after children were removed, the default order is used;
		// a stale previous index is not promoted.
		if (focusedIndex == -1 || focusedIndex >= childCount) {
			result = super.getChildDrawingOrder(childCount, index);
		} else if (previousFocusedIndex == -1 || previousFocusedIndex == focusedIndex || previousFocusedIndex >= childCount) {
			// With 4 children and focus on child 1, steps 0 to 3 draw children 0, 2, 3 and then 1.
			if (index == childCount - 1) {
				result = focusedIndex;
			} else if (index < focusedIndex) {
				result = index;
			} else {
				result = index + 1;
			}
		} else {
			int smallerIndex = Math.min(focusedIndex, previousFocusedIndex);
			int largerIndex = Math.max(focusedIndex, previousFocusedIndex);

			// With 5 children, focus on 1 and previous focus on 3, steps 0 to 4 draw children 0,
			// 2, 4, 3 and then 1.
			if (index == childCount - 1) {
				result = focusedIndex;
			} else if (index == childCount - 2) {
				result = previousFocusedIndex;
			} else if (index >= largerIndex - 1) {
				result = index + 2;
			} else if (index >= smallerIndex) {
				result = index + 1;
			}else {
				result = index;
			}
		}
		return result;
	}

	@Override
	public void requestChildFocus(final View child, final View focused) {
		super.requestChildFocus(child, focused);
		// The old index must be saved before indexOfChild overwrites focusedIndex.
		previousFocusedIndex = focusedIndex;
		focusedIndex = indexOfChild(child);
	}
}
