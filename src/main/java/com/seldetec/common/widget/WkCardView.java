/*
 * Inflates a lesson card layout into itself and keeps references to its child views, so callers
 * set the picture, title, time, mask, lock and focus indicator through setters instead of looking
 * views up. The three url loaders all use Glide with the same placeholder and error picture and a
 * center crop.
 */
package com.seldetec.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldetec.common.R;

/**
 * A lesson card: picture, dark mask, lock, title, time and a focus indicator.
 */
public class WkCardView extends FrameLayout {
    private final ImageView picture;
    private final View mask;
    private final View lock;
    private final TextView title;
    private final TextView time;
    private final View indicator;

    public WkCardView(Context context) {
        this(context, null);
    }

    public WkCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing attachToRoot true makes the layout's views children of this FrameLayout, which
        // the findViewById calls below rely on. A layout without these ids would leave the fields
        // null.
        LayoutInflater.from(context).inflate(R.layout.wk_card_view, this, true);
        picture = (ImageView) findViewById(R.id.cardview_image);
        mask = findViewById(R.id.cardview_mask);
        lock = findViewById(R.id.cardview_lock);
        title = (TextView) findViewById(R.id.cardview_name);
        time = (TextView) findViewById(R.id.cardview_time);
        indicator = findViewById(R.id.cardview_indicator);
    }

    public void setCardViewPic(int resId) {
        picture.setImageResource(resId);
    }

    public void setCardViewMaskVisibility(int visibility) {
        mask.setVisibility(visibility);
    }

    public void setCardViewLockVisibility(boolean visible) {
        // A hidden lock is GONE, so it takes no room in the layout.
        lock.setVisibility(visible ? VISIBLE : GONE);
    }

    public void loadCardViewPic(String url, int errorResId) {
        Glide.with(getContext()).load(url).placeholder(errorResId).error(errorResId).centerCrop().into(picture);
    }

    public void loadImage(String url, int errorResId) {
        loadCardViewPic(url, errorResId);
    }

    public void setCardViewImage(String url, int errorResId) {
        loadCardViewPic(url, errorResId);
    }

    public void setCardViewTitle(String text) {
        title.setText(text);
    }

    public void setCardViewTime(String text) {
        time.setText(text);
    }

    public void setIndicatorVisible(boolean visible) {
        // When hidden, the indicator is INVISIBLE rather than GONE, so it keeps its space and the
        // card does not shift as focus moves.
        indicator.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
