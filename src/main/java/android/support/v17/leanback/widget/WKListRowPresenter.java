/*
 * Presents leanback list rows with WKListRowView, passing the row grid's spacing and padding
 * through DensityUtil.adaptSize when each row view is created. Selection and expansion callbacks
 * both reapply the holder's stored padding and then refresh the hover-card switcher. The switcher
 * is set up for the current child only while the row is both expanded and selected. Binding points
 * the item bridge adapter at the row's own adapter and picks a focus highlight by row id.
 */
package android.support.v17.leanback.widget;

import android.content.res.TypedArray;
import android.support.v17.leanback.R;
import android.view.ViewGroup;

import com.lovesport.lc.DensityUtil;

public class WKListRowPresenter extends ListRowPresenter {

    /**
     * Cached fading edge length; -1 means not yet read from the theme, so the first row created
     * loads it and later rows reuse it.
     */
    private int mBrowseRowsFadingEdgeLength = -1;
    private PresenterSelector mHoverCardPresenterSelector;

    private void setVerticalPadding(ViewHolder viewHolder) {
        final int paddingBottom = viewHolder.mPaddingBottom;
        final int paddingTop = viewHolder.mPaddingTop;
        // Writes the holder's stored padding back onto the grid; it runs on both selection and
        // expansion so the grid keeps these values in either state.
        viewHolder.getGridView().setPadding(viewHolder.mPaddingLeft, paddingTop,
                viewHolder.mPaddingRight, paddingBottom);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        WKListRowView rowView = new WKListRowView(parent.getContext());
        setupFadingEffect(rowView);
        HorizontalGridView gridView = rowView.getGridView();
        // Clipping is turned off so item views may draw beyond the grid bounds and into its
        // padding.
        gridView.setClipChildren(false);
        gridView.setClipToPadding(false);
        GridLayoutManager layoutManager = (GridLayoutManager) gridView.getLayoutManager();
        // Spacing and padding come from the inflated layout and each goes through
        // DensityUtil.adaptSize once, when the row view is made.
        gridView.setHorizontalSpacing(DensityUtil.adaptSize(layoutManager.getHorizontalSpacing()));
        gridView.setVerticalSpacing(DensityUtil.adaptSize(layoutManager.getVerticalSpacing()));
        int paddingStart = DensityUtil.adaptSize(gridView.getPaddingStart());
        int paddingEnd = DensityUtil.adaptSize(gridView.getPaddingEnd());
        int paddingTop = DensityUtil.adaptSize(gridView.getPaddingTop());
        int paddingBottom = DensityUtil.adaptSize(gridView.getPaddingBottom());
        gridView.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        return new ViewHolder(rowView, gridView, this);
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder holder, boolean selected) {
        ViewHolder rowViewHolder = (ViewHolder) holder;
        setVerticalPadding(rowViewHolder);
        updateFooterViewSwitcher(rowViewHolder);
    }

    private void updateFooterViewSwitcher(ViewHolder rowViewHolder) {
        if (rowViewHolder.mExpanded && rowViewHolder.mSelected) {
            if (mHoverCardPresenterSelector != null) {
                rowViewHolder.mHoverCardViewSwitcher.init(((ViewGroup) rowViewHolder.view),
                        mHoverCardPresenterSelector);
            }
            // The selected child may not be laid out yet; in that case null is passed on as the
            // selected view.
            ItemBridgeAdapter.ViewHolder itemViewHolder = (ItemBridgeAdapter.ViewHolder)
                    rowViewHolder.mGridView
                    .findViewHolderForPosition(rowViewHolder.mGridView.getSelectedPosition());
            selectChildView(rowViewHolder,
                    itemViewHolder == null ? null : itemViewHolder.itemView, false);
        } else {
            if (mHoverCardPresenterSelector != null) {
                rowViewHolder.mHoverCardViewSwitcher.unselect();
            }
        }
    }

    private void setupFadingEffect(WKListRowView rowView) {
        HorizontalGridView gridView = rowView.getGridView();
        if (mBrowseRowsFadingEdgeLength < 0) {
            TypedArray ta = gridView.getContext().obtainStyledAttributes(R.styleable.LeanbackTheme);
            mBrowseRowsFadingEdgeLength = (int) ta.getDimension(6, 0);
            ta.recycle();
        }
        gridView.setFadingLeftEdgeLength(mBrowseRowsFadingEdgeLength);
    }

    @Override
    protected void onRowViewExpanded(RowPresenter.ViewHolder holder, boolean expanded) {
        ViewHolder rowVh = (ViewHolder) holder;
        // Height is set only when the normal and expanded heights differ; for example 200 and 260
        // give a grid row height of 260 when expanded and 200 when collapsed.
        if (getRowHeight() != getExpandedRowHeight()) {
            int height = expanded ? getExpandedRowHeight() : getRowHeight();
            rowVh.getGridView().setRowHeight(height);
        }
        setVerticalPadding(rowVh);
        updateFooterViewSwitcher(rowVh);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        ViewHolder vh = (ViewHolder) holder;
        ListRow rowItem = (ListRow) item;
        // The row's adapter is set again after the base bind, and only then does the grid get the
        // bridge adapter.
        vh.mItemBridgeAdapter.setAdapter(rowItem.getAdapter());
        // Rows with id 999 get no focus highlight; all others use a browse item highlight with
        // zoom index 2 and the dimmer off.
        if (rowItem.getId() == 999) {
            vh.mItemBridgeAdapter.setFocusHighlight(null);
        } else {
            vh.mItemBridgeAdapter.setFocusHighlight(new FocusHighlightHelper.BrowseItemFocusHighlight(2, false));
        }
        vh.mGridView.setAdapter(vh.mItemBridgeAdapter);
        vh.mGridView.setContentDescription(rowItem.getContentDescription());
    }
}
