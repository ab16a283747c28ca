/*
 * Row header presenter that shows each row's header name in an inflated TextView, starting and
 * resetting every header at select level 0.
 */
package android.support.v17.leanback.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.core.R;

public class WkRowHeaderPresenter extends RowHeaderPresenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView textView = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_rowheader, parent, false);
        ViewHolder vh = new ViewHolder(textView);
        // The inflated text color and the unselected alpha fraction, read with base values of 1,
        // are kept on the holder.
        vh.mOriginalTextColor = textView.getCurrentTextColor();
        vh.mUnselectAlpha = parent.getResources()
                .getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);

        setSelectLevel(vh, 0);
        return vh;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        HeaderItem headerItem = item == null ? null : ((Row) item).getHeaderItem();
        // A null item or a row without a header clears the text and description; the view is
        // hidden only when null items are set to be gone, otherwise its visibility is left as it
        // was.
        if (headerItem == null) {
            ((TextView) holder.view).setText(null);
            holder.view.setContentDescription(null);
            if (isNullItemVisibilityGone()) {
                holder.view.setVisibility(View.GONE);
            }
        } else {
            holder.view.setVisibility(View.VISIBLE);
            ((TextView) holder.view).setText(headerItem.getName());
            holder.view.setContentDescription(headerItem.getContentDescription());
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
        ((TextView) holder.view).setText(null);
        setSelectLevel((ViewHolder) holder, 0);
    }

}
