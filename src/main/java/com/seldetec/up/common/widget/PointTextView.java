/*
 * A text view that shows a waiting word followed by zero to three dots, changing every 200 ms,
 * until showLetsGo stops the cycle and shows a final word.
 */
package com.seldetec.up.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.seldetec.common.widget.WkTextView;
import com.seldetec.up.R;

public class PointTextView extends WkTextView {

	private int dotCount = 3;
	private boolean stopped = false;

	private Runnable dotRunnable = new Runnable() {
		@Override
		public void run() {
			if (stopped) return;
			// The count cycles 3, 0, 1, 2, 3 and so on; each count picks a string resource
			// formatted with the current word.
			if (dotCount < 3) {
				dotCount++;
			} else {
				dotCount = 0;
			}

			switch (dotCount) {
				case 0:
					setText(text);
					break;
				case 1:
					setText(getResources().getString(R.string.point_downloading_1, text));
					break;
				case 2:
					setText(getResources().getString(R.string.point_downloading_2, text));
					break;
				case 3:
					setText(getResources().getString(R.string.point_downloading_3, text));
					break;
			}

			postDelayed(dotRunnable, 200);
		}
	};

	/**
	 * Field initializers run after the superclass constructor, so getResources is already
	 * available here.
	 */
	private String text = getResources().getString(R.string.point_downloading);

	public PointTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PointTextView(Context context) {
		this(context, null);
	}

	public PointTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void showDownloadingText(String text) {
		if (!TextUtils.isEmpty(text)) {
			this.text = text;
			setText(getResources().getString(R.string.point_downloading_3, this.text));
			// Starting at 3 makes the next tick wrap to 0, and removing the pending tick first
			// keeps just one loop running.
			dotCount = 3;
			removeCallbacks(dotRunnable);
			postDelayed(dotRunnable, 200);
		}
	}

	public void showLetsGo(){
		// The flag makes any tick that still runs return without posting again.
		stopped = true;
		setText(getResources().getString(R.string.let_s_go));
		removeCallbacks(dotRunnable);
	}

}
