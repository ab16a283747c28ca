/*
 * A horizontal leanback grid whose constructors all chain to the three-argument one, which hands
 * the built view to DensityUtil.adapt after the base grid is set up.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lovesport.lc.DensityUtil;

public class AutoHorizontalGridView extends HorizontalGridView {

	public AutoHorizontalGridView(Context context) {
		this(context, null);
	}

	public AutoHorizontalGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoHorizontalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		DensityUtil.adapt(this);
	}
}
