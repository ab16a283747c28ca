/*
 * Binds a list of CourseItem to a RecyclerView with two row kinds. Items whose type is "more" get
 * a plain card that only carries click data. All others get a card showing either a plan summary
 * or a bare cover. The adapter also drives two tab views outside the list: selectedTab, set from
 * outside, decides which tab a focused card highlights, which image the card swaps in and where
 * focus moves on up. setTabs paints the tabs from the current selectedTab, so callers should set
 * the index first; the focus listener rereads it on each focus change.
 */
package com.seldetec.up.page.main;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.up.R;
import com.seldetec.up.common.course.CourseItem;
import com.seldetec.up.holder.ItemViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class MainSubjectAdapter extends RecyclerView.Adapter {
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private List<CourseItem> subjects;
    private MainItemClickListener clickListener;
    private TextView tabSubject;
    private TextView tabPlan;
    /**
     * -1 means no tab chosen; 0 and 1 select the subject and plan tabs. Any other value takes the
     * default branches in both setTabs and the focus listener.
     */
    private int selectedTab = -1;
    /**
     * Copied from UserSession.isPayed on each setSubjects; when true, plan cards never show their
     * lock.
     */
    private boolean isTablet = false;

    public MainSubjectAdapter(Activity activity, LayoutInflater inflater) {
        this.activityRef = new WeakReference<>(activity);
        this.inflater = inflater;
    }

    /**
     * Stores the list as given and rereads the payment flag before redrawing, so the flag only
     * refreshes when new data arrives.
     */
    public void setSubjects(List<CourseItem> subjects) {
        this.subjects = subjects;
        isTablet = UserSession.isPayed(getActivity());
        notifyDataSetChanged();
    }

    /**
     * Requests focus on the selected tab only for index 0 or 1; with the default -1 both tabs are
     * painted but focus stays where it is.
     */
    public void setTabs(TextView tabSubject, TextView tabPlan) {
        this.tabSubject = tabSubject;
        this.tabPlan = tabPlan;
        switch (selectedTab) {
            case 0:
                tabSubject.setBackground(tabSubject.getContext().getResources().getDrawable(R.drawable.plan_subject_selector));
                tabPlan.setBackground(tabPlan.getContext().getResources().getDrawable(R.drawable.btn_lazy_plan_selector));
                tabSubject.requestFocus();
                break;
            case 1:
                tabSubject.setBackground(tabSubject.getContext().getResources().getDrawable(R.drawable.btn_lazy_plan_selector));
                tabPlan.setBackground(tabPlan.getContext().getResources().getDrawable(R.drawable.plan_subject_selector));
                tabPlan.requestFocus();
                break;
            default:
                tabSubject.setBackground(tabSubject.getContext().getResources().getDrawable(R.drawable.plan_subject_selector));
                tabPlan.setBackground(tabPlan.getContext().getResources().getDrawable(R.drawable.btn_lazy_plan_selector));
                break;
        }
    }

    /**
     * Only records the index; nothing is repainted until setTabs runs again or a card gains focus.
     */
    public void setSelectedTab(int index) {
        selectedTab = index;
    }

    public int getSelectedTab() {
        return selectedTab;
    }


    /**
     * Unknown view types return a null holder; getItemViewType only yields 0 or 1, so that branch
     * is not reached from this adapter.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder = null;

        Activity activity = getActivity();
        switch (viewType) {
            case 0:
                View itemView = inflater.inflate(R.layout.layout_main_subject_item, null);
                itemViewHolder = new ItemViewHolder(activity, itemView);
                break;
            case 1:
                itemView = inflater.inflate(R.layout.layout_main_subject_more_item, null);
                itemViewHolder = new ItemViewHolder(activity, itemView);
                break;
        }

        return itemViewHolder;
    }

    public void bindSubject(final ItemViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        final CourseItem item = subjects.get(position);

        switch (viewType) {
            case 0:
                viewHolder.tag = item;
                // Both images start with the cover; the focus listener later replaces one of them.
                viewHolder.loadImageAuto(R.id.main_subject_item_image, item.cover)
                        .loadImageAuto(R.id.main_plan_item_image, item.cover);

                viewHolder.getRootView().setTag(item);
                viewHolder.getRootView().setOnClickListener(clickListener);

                final FrameLayout planForeground = (FrameLayout) viewHolder.findView(R.id.plan_foreground);
                final TextView planTitle = (TextView) viewHolder.findView(R.id.plan_cardview_name);
                final TextView planTime = (TextView) viewHolder.findView(R.id.plan_time);
                final View planBg = viewHolder.findView(R.id.plan_subject_bg);

                // Recycled holders may have shown a plan before, so both branches set every plan
                // view, text, foreground and background explicitly.
                if (item.isPlan()) {
                    viewHolder.setVisible(R.id.plan_subject_bg, true);
                    viewHolder.setVisible(R.id.main_subject_item_image, false);

                    planTitle.setText(item.title);
                    String timeStr = String.format(planTime.getContext().getResources().getString(R.string.txt_time_duration), item.duration);
                    planTime.setText(timeStr);

                    planForeground.setForeground(planForeground.getContext().getResources().getDrawable(R.drawable.cardview_mask));
                    planBg.setBackground(planBg.getContext().getResources().getDrawable(R.drawable.plan_item_bg));

                    // Same lock rule as lesson cards, but it uses the flag captured in
                    // setSubjects: locked true and isTablet true shows no lock.
                    boolean shouldLock = item.locked;
                    if (isTablet) shouldLock = false;

                    viewHolder.setVisible(R.id.plan_cardview_lock, shouldLock);
                    viewHolder.setVisible(R.id.plan_info, true);
                } else {
                    // 没有计划的可聚焦的item
                    viewHolder.setVisible(R.id.plan_subject_bg, false);
                    viewHolder.setVisible(R.id.main_subject_item_image, true);
                    planTitle.setText("");
                    planTime.setText("");
                    planForeground.setForeground(null);
                    planBg.setBackground(planBg.getContext().getResources().getDrawable(R.drawable.plan_item_transparent_bg));

                    viewHolder.setVisible(R.id.plan_cardview_lock, false);
                    viewHolder.setVisible(R.id.plan_info, false);
                }

                // 设置tabs切换
                viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // A new listener is installed on every bind, so it captures this
                        // position's item; selectedTab is read when focus arrives, not when the
                        // card is bound.
                        if (hasFocus) {
                            final Context context = v.getContext();
                            // Example: with selectedTab 1 the card loads its cover, up-focus goes
                            // to tv_train_subject and the plan tab gets the focus drawable. With 0
                            // the plan image loads, up goes to tv_lazy_plan and the subject tab is
                            // highlighted. With -1 the plan image loads but neither tab is
                            // highlighted.
                            switch (selectedTab) {
                                case 0:
                                    viewHolder.loadImageAuto(R.id.main_plan_item_image, item.planImage);
                                    viewHolder.itemView.setNextFocusUpId(R.id.tv_lazy_plan);

                                    if (tabSubject != null) {
                                        tabSubject.setBackground(context.getResources().getDrawable(R.drawable.btn_lazy_plan_focus));
                                    }
                                    if (tabPlan != null) {
                                        tabPlan.setBackground(context.getResources().getDrawable(R.drawable.btn_lazy_plan_selector));
                                    }
                                    break;
                                case 1:
                                    viewHolder.loadImageAuto(R.id.main_subject_item_image, item.cover);
                                    viewHolder.itemView.setNextFocusUpId(R.id.tv_train_subject);
                                    if (tabSubject != null) {
                                        tabSubject.setBackground(context.getResources().getDrawable(R.drawable.btn_lazy_plan_selector));
                                    }
                                    if (tabPlan != null) {
                                        tabPlan.setBackground(context.getResources().getDrawable(R.drawable.btn_lazy_plan_focus));
                                    }
                                    break;
                                default:
                                    viewHolder.loadImageAuto(R.id.main_plan_item_image, item.planImage);
                                    viewHolder.itemView.setNextFocusUpId(R.id.tv_lazy_plan);
                                    if (tabSubject != null) {
                                        tabSubject.setBackground(context.getResources().getDrawable(R.drawable.btn_lazy_plan_selector));
                                    }
                                    if (tabPlan != null) {
                                        tabPlan.setBackground(context.getResources().getDrawable(R.drawable.btn_lazy_plan_selector));
                                    }
                                    break;
                            }
                        } else {
                            // On focus loss both image slots go back to the cover, undoing
                            // whichever swap the focus branch made.
                            viewHolder.loadImageAuto(R.id.main_subject_item_image, item.cover)
                            .loadImageAuto(R.id.main_plan_item_image, item.cover);
                        }
                    }
                });
                break;
            case 1:
                // These cards carry only the item and the click listener, so the listener receives
                // this item as the root view's tag.
                viewHolder.getRootView().setTag(item);
                viewHolder.getRootView().setOnClickListener(clickListener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return subjects != null ? subjects.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares with "more" first, so a null type counts as an ordinary item; the list must
        // hold no null entries.
        return "more".equals(subjects.get(position).type) ? 1 : 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSubject((ItemViewHolder)holder, position);
    }

    private Activity getActivity() {
        return (activityRef != null && activityRef.get() != null) ? activityRef.get() : null;
    }

    public void setClickListener(MainItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
