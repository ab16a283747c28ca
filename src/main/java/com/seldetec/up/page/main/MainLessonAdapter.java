/*
 * Shows a list of LessonSummary cards in a RecyclerView, using one layout for every row.
 * setLessons swaps the list and redraws. Each bind fills the title, duration, lock badge, corner
 * image and rounded cover, then tags the card so the shared MainItemClickListener can hand the
 * lesson to onLessonClick.
 */
package com.seldetec.up.page.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.lesson.LessonSummary;
import com.seldetec.up.R;
import com.seldetec.up.holder.ItemViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class MainLessonAdapter extends RecyclerView.Adapter {
    /**
     * Held weakly so the adapter does not keep the activity alive; getActivity returns null once
     * the activity is collected.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private List<LessonSummary> lessons;

    private MainItemClickListener clickListener;

    public MainLessonAdapter(Activity activity, LayoutInflater inflater) {
        this.activityRef = new WeakReference<>(activity);
        this.inflater = inflater;
    }

    /**
     * Keeps the given list itself and redraws all rows; a null list shows nothing because
     * getItemCount then returns 0.
     */
    public void setLessons(List<LessonSummary> lessons) {
        this.lessons = lessons;
        notifyDataSetChanged();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder = null;

        Activity activity = getActivity();
        View itemView = inflater.inflate(R.layout.layout_main_lesson_item, null);
        itemViewHolder = new ItemViewHolder(activity, itemView);

        return itemViewHolder;
    }

    public void bindLesson(ItemViewHolder viewHolder, int position) {
        LessonSummary item = lessons.get(position);

        // The lesson goes on both the holder and its root view. MainVideoController reads the
        // holder's tag when a lesson row changes selection, and the focused view's tag when the
        // outer list does.
        viewHolder.tag = item;
        viewHolder.getRootView().setTag(item);

        // A paid session hides the lock on every card: locked true with isPayed true shows no
        // badge, while locked true otherwise shows it.
        boolean shouldLock = item.locked;
        if (UserSession.isPayed(getActivity())) shouldLock = false;

        ImageView imageView = (ImageView) viewHolder.findView(R.id.main_cardview_image);

        Glide.with(imageView.getContext()).load(item.image).dontAnimate().centerCrop().fallback(R.drawable.loading_failure2).placeholder(R.drawable.loading_failure2).error(R.drawable.loading_failure2)
                .bitmapTransform(new RoundedCornersTransformation(getActivity(), 3, 0))
                .into(imageView);

        viewHolder.setText(R.id.main_cardview_name, item.title)
                .setText(R.id.main_cardview_time, item.duration)
                .setVisible(R.id.main_cardview_lock, shouldLock)
                .loadImage(R.id.main_cardview_corner, item.corner);

        // The listener is reapplied on each bind, so a listener set after cards exist reaches them
        // only when they rebind.
        viewHolder.findView(R.id.main_lesson_item_layout).setTag(item);
        viewHolder.findView(R.id.main_lesson_item_layout).setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return lessons != null ? lessons.size() : 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLesson((ItemViewHolder)holder, position);
    }

    private Activity getActivity() {
        return (activityRef != null && activityRef.get() != null) ? activityRef.get() : null;
    }

    public void setClickListener(MainItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
