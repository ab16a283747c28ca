package com.seldetec.up.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * A row or card of the home screen, with the model it shows in tag and chainable setters for its
 * views by id.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public Object tag;
    private final Activity activity;

    public ItemViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
    }

    public View getRootView() {
        return itemView;
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }

    public ItemViewHolder setText(int id, String text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }

    public ItemViewHolder setTag(int id, Object value) {
        findView(id).setTag(value);
        return this;
    }

    public ItemViewHolder setVisible(int id, boolean visible) {
        findView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Loads the image into the view, which is hidden while there is none. */
    public ItemViewHolder loadImage(int id, String url) {
        // A null or empty url hides the view and loads nothing, so it keeps any earlier picture
        // while hidden.
        setVisible(id, !TextUtils.isEmpty(url));
        return loadImageAuto(id, url);
    }

    /** Loads the image into the view at the view's own size. */
    public ItemViewHolder loadImageAuto(int id, String url) {
        // With an empty url the view keeps whatever picture it had.
        if (!TextUtils.isEmpty(url)) {
            // Glide is tied to the activity, so loads follow its lifecycle.
            Glide.with(activity).load(url).centerCrop().into((ImageView) findView(id));
        }
        return this;
    }
}
