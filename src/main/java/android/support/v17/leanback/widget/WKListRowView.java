/*
 * A vertical LinearLayout that inflates the row layout into itself and exposes the
 * HorizontalGridView found under row_content; the row presenter reads that grid to set spacing,
 * padding and adapters.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.letv.core.R;

public final class WKListRowView extends LinearLayout {

    private HorizontalGridView mGridView;

    public WKListRowView(Context context) {
        this(context, null);
    }

    public WKListRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WKListRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.lb_list_row2, this);
        mGridView = (HorizontalGridView) findViewById(R.id.row_content);
        // The grid is told its size may change with its content, so item changes can lead to a new
        // layout of the grid itself.
        mGridView.setHasFixedSize(false);
        setOrientation(LinearLayout.VERTICAL);

        // 子元素优先获得焦点
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    public HorizontalGridView getGridView() {
        return mGridView;
    }

}
