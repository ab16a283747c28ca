package android.support.v17.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for leanback v17's VerticalGridView: one column of items.
 */
public class VerticalGridView extends BaseGridView {

    public VerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, VERTICAL);
    }
}
