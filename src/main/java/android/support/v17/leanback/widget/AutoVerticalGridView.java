/*
 * A vertical leanback grid that, like the horizontal one, passes itself to DensityUtil.adapt after
 * construction, and adds a timed scroll to the second item and back.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lovesport.lc.DensityUtil;

public class AutoVerticalGridView extends VerticalGridView {

    public AutoVerticalGridView(Context context) {
        this(context, null);
    }

    public AutoVerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoVerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DensityUtil.adapt(this);
    }

    /**
     * Each step is posted 100 ms after the previous one, so the grid moves to position 1 about 100
     * ms after the call and back to position 0 about 100 ms later.
     */
    public void preload() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.scrollToPosition(1);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutManager.scrollToPosition(0);
                    }
                }, 100);
            }
        }, 100);
    }

}
