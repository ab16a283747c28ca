package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for leanback v17's BaseGridView (leanback is served by no registry): a RecyclerView that
 * lays its adapter's items out along one axis, keeps the focused item as the selected one and
 * reports each change of selection to its OnChildViewHolderSelectedListener.
 */
public abstract class BaseGridView extends RecyclerView {
    protected final LinearLayoutManager mLayoutManager;
    private OnChildViewHolderSelectedListener selectedListener;
    private int selectedPosition = NO_POSITION;

    BaseGridView(Context context, AttributeSet attrs, int defStyleAttr, int orientation) {
        super(context, attrs, defStyleAttr);
        mLayoutManager = new LinearLayoutManager(context, orientation, false);
        setLayoutManager(mLayoutManager);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false); // as leanback's grids
    }

    public void setOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION && position != selectedPosition) {
            selectedPosition = position;
            if (selectedListener != null) {
                // Subposition is always 0 here; leanback passes the child's real subposition.
                selectedListener.onChildViewHolderSelected(this, getChildViewHolder(child), position, 0);
            }
        }
    }
}
