package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for leanback v17's OnChildViewHolderSelectedListener: told by a BaseGridView when the
 * selected child changes.
 */
public abstract class OnChildViewHolderSelectedListener {
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child,
            int position, int subposition) {
    }
}
