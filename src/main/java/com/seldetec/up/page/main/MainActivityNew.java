/*
 * Builds the leanback home screen from two server calls and a list of three kinds of row. onCreate
 * wires one click listener and one video controller into every grid, checks for an app update, and
 * requests the screen settings and the lesson home catalog. The catalog arrives asynchronously.
 * Until then catalog is null and only the top row exists; after that RowAdapter grows to include
 * the subject row plus one row per class. The video controller follows focus in every grid and is
 * resumed, paused and released along with the activity's lifecycle.
 */
package com.seldetec.up.page.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.interceptor.RouteNavigator;
import com.seldetec.common.lesson.AppConfig;
import com.seldetec.common.lesson.LessonSummary;
import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.util.OnlineConfigManager;
import com.seldetec.up.R;
import com.seldetec.up.common.api.ApiRequests;
import com.seldetec.up.common.course.CourseCatalog;
import com.seldetec.up.common.course.CourseItem;
import com.seldetec.up.common.course.SubjectGroup;
import com.seldetec.up.common.course.TipInfo;
import com.seldetec.up.holder.ItemViewHolder;
import com.seldetec.up.page.custom.CustomGuideActivity;
import com.seldetec.up.page.custom.CustomLessonActivity;
import com.seldetec.up.page.dialog.BackAppDialog;
import com.seldetec.up.page.dialog.QuitConfirmDialog;
import com.seldetec.up.page.dialog.TipsDialog;
import com.seldetec.up.update.UpdateChecker;

import org.json.JSONObject;

/**
 * The home screen: the current lesson over its video, a row of subjects and plans, and a row of
 * lessons for each class of the catalog the server sends.
 */
public class MainActivityNew extends Activity {
    /**
     * View types for RowAdapter: getItemViewType maps position 0, position 1 and every later
     * position onto these three.
     */
    private static final int ROW_TOP = 0;
    private static final int ROW_SUBJECTS = 1;
    private static final int ROW_LESSONS = 2;

    private MainVideoController videoController;
    private MainSubjectAdapter subjectAdapter;
    private RowAdapter rowAdapter;
    /**
     * Null until fetchLessonHome succeeds. The row count and the tab focus listener check it,
     * since the top row is shown before the reply arrives.
     */
    private CourseCatalog catalog;

    /**
     * One listener is passed to the subject and lesson adapters and also set on the top row's
     * three views, so every click on the home screen ends up here.
     */
    private final MainItemClickListener clickListener = new MainItemClickListener() {
        @Override
        public void onSubjectClick(CourseItem item) {
            openSubject(item);
        }

        @Override
        public void onLessonClick(LessonSummary item) {
            RouteNavigator.navigateToDetail(MainActivityNew.this, item.lessonId, "main");
        }

        @Override
        public void onGoClick(LessonHistoryModel item) {
            NavigationRouter.canOpenDetails(MainActivityNew.this, item.lessonid, item.duration, item.pic, item.calorie);
        }

        @Override
        public void onCustomClick() {
            // When UserSession reports the user as customed and logged in, the custom lessons
            // open; in every other case the guide opens.
            startActivity(new Intent(MainActivityNew.this, UserSession.isCustomedAndLoggedIn(MainActivityNew.this)
                    ? CustomLessonActivity.class : CustomGuideActivity.class));
        }

        @Override
        public void onLoginClick() {
            // A logged-in user goes to the user center, and the early return keeps the login page
            // from opening as well.
            if (UserSession.isLoggedIn(MainActivityNew.this)) {
                RouteNavigator.navigateToUserCenter(MainActivityNew.this);
                return;
            }
            RouteNavigator.navigateToLogin(MainActivityNew.this, "main");
        }
    };

    /** A web subject opens its page, "more" the list of all subjects, any other its lessons. */
    public static void openSubject(CourseItem item) {
        if (item.isWebSubject()) {
            RouteNavigator.navigateToWebView(item.url);
        } else if (item.isMore()) {
            RouteNavigator.navigateToSubjectMore();
        } else {
            RouteNavigator.navigateToSubject(item.id);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        videoController = new MainVideoController(this);
        subjectAdapter = new MainSubjectAdapter(this, getLayoutInflater());
        subjectAdapter.setClickListener(clickListener);
        rowAdapter = new RowAdapter();
        VerticalGridView rows = (VerticalGridView) findViewById(R.id.container_list);
        rows.setAdapter(rowAdapter);
        rows.setOnChildViewHolderSelectedListener(videoController);

        UpdateChecker.checkForUpdate(this);
        // The tips dialog is shown only when the settings carry a dialog background. Errors from
        // this request and the catalog request are ignored, leaving the screen as it was.
        ApiRequests.fetchScreenSettings(this, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                TipInfo tip = new TipInfo(MainActivityNew.this, data);
                if (!TextUtils.isEmpty(tip.dialogBg)) {
                    TipsDialog.newInstance(tip.dialogBg, tip.jumpType, tip.jumpParameter, tip.duration)
                            .show(getFragmentManager(), "tips");
                }
            }

            @Override
            public void onError(int code, Throwable throwable) {
            }
        });
        // When the catalog arrives, the subject row is filled and the whole list refreshed,
        // because the row count jumps from 1 to 2 plus the number of classes; for example, 3
        // classes give 5 rows.
        ApiRequests.fetchLessonHome(this, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                catalog = new CourseCatalog(data);
                subjectAdapter.setSubjects(catalog.subjects);
                rowAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, Throwable throwable) {
            }
        });
    }

    /** Leaving asks first: with coupons the quit dialog shows them, otherwise the exit dialog. */
    @Override
    public void onBackPressed() {
        if (UserSession.getCouponCount(this) > 0) {
            QuitConfirmDialog dialog = QuitConfirmDialog.newInstance();
            dialog.setListener(new QuitConfirmDialog.QuitListener() {
                @Override
                public void onConfirmClick() {
                    finish();
                }

                // Cancel does nothing and leaves the user on the home screen.
                @Override
                public void onCancelClick() {
                }
            });
            dialog.show(getFragmentManager(), "quit");
        } else {
            BackAppDialog dialog = BackAppDialog.newInstance();
            dialog.setListener(new BackAppDialog.BackAppListener() {
                @Override
                public void onOk() {
                    finish();
                }

                @Override
                public void onBack() {
                }
            });
            dialog.show(getFragmentManager(), "back");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoController.resume(true);
        // Row 0 is rebound on every resume, so the login button switches to the user's name after
        // a login on another page.
        rowAdapter.notifyItemChanged(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoController.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoController.release();
    }

    /** Row 0 is the current lesson, row 1 the subjects and plans, then one row per class. */
    private class RowAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public int getItemCount() {
            // Before the catalog loads, only the top row is counted; afterwards the count is the
            // top and subject rows plus one row per class.
            return catalog == null ? 1 : 2 + catalog.classifications.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ROW_TOP : position == 1 ? ROW_SUBJECTS : ROW_LESSONS;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row kind inflates its own layout. The top row's buttons are wired once here
            // rather than on every bind.
            int layout = viewType == ROW_TOP ? R.layout.layout_main_top_row
                    : viewType == ROW_SUBJECTS ? R.layout.layout_main_subject_row : R.layout.layout_main_lesson_row;
            ItemViewHolder holder = new ItemViewHolder(MainActivityNew.this,
                    getLayoutInflater().inflate(layout, parent, false));
            if (viewType == ROW_TOP) {
                holder.findView(R.id.main_go).setOnClickListener(clickListener);
                holder.findView(R.id.user_custom).setOnClickListener(clickListener);
                holder.findView(R.id.layout_login_item_layout).setOnClickListener(clickListener);
            } else if (viewType == ROW_SUBJECTS) {
                bindTabs(holder);
            } else {
                // Every lesson row gets its own MainLessonAdapter, created empty here and filled
                // in onBindViewHolder, so a recycled row only swaps its lesson list.
                HorizontalGridView lessons = (HorizontalGridView) holder.findView(R.id.main_lesson_item_recyclerview);
                MainLessonAdapter adapter = new MainLessonAdapter(MainActivityNew.this, getLayoutInflater());
                adapter.setClickListener(clickListener);
                lessons.setAdapter(adapter);
                lessons.setOnChildViewHolderSelectedListener(videoController);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            if (position == 0) {
                // When logged in, the login button shows the user's first name; otherwise it shows
                // the login prompt.
                holder.setText(R.id.layout_login_item_layout, UserSession.isLoggedIn(MainActivityNew.this)
                        ? UserSession.getFirstName(MainActivityNew.this) : getString(R.string.main_login));
            } else if (position > 1) {
                // Classes start at position 2, so position 4 shows classification 2.
                SubjectGroup group = catalog.classifications.get(position - 2);
                holder.setText(R.id.main_lesson_row_title, group.title);
                HorizontalGridView lessons = (HorizontalGridView) holder.findView(R.id.main_lesson_item_recyclerview);
                ((MainLessonAdapter) lessons.getAdapter()).setLessons(group.lessons);
            }
        }

        /** The subject and plan tabs: focusing one shows its items in the row. */
        private void bindTabs(ItemViewHolder holder) {
            final TextView tabSubject = (TextView) holder.findView(R.id.tv_train_subject);
            final TextView tabPlan = (TextView) holder.findView(R.id.tv_lazy_plan);
            // The tab titles come from the online config only when it has a subject title;
            // otherwise the layout's own texts stay.
            AppConfig.LazyPlanConfig titles = OnlineConfigManager.getInstance().getConfig().lazyPlan;
            if (titles != null && !TextUtils.isEmpty(titles.subjectTitle)) {
                tabSubject.setText(titles.subjectTitle);
                tabPlan.setText(titles.yogaTitle);
            }
            HorizontalGridView items = (HorizontalGridView) holder.findView(R.id.main_subject_item_recyclerview);
            items.setAdapter(subjectAdapter);
            items.setOnChildViewHolderSelectedListener(videoController);
            View.OnFocusChangeListener tabFocus = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus before the catalog arrives changes nothing. Afterwards, the plan tab
                    // selects tab 1 with catalog.plan and the subject tab selects tab 0 with
                    // catalog.subjects, both in the one shared adapter.
                    if (hasFocus && catalog != null) {
                        boolean plan = v == tabPlan;
                        subjectAdapter.setSelectedTab(plan ? 1 : 0);
                        subjectAdapter.setSubjects(plan ? catalog.plan : catalog.subjects);
                        subjectAdapter.setTabs(tabSubject, tabPlan);
                    }
                }
            };
            tabSubject.setOnFocusChangeListener(tabFocus);
            tabPlan.setOnFocusChangeListener(tabFocus);
            // The tabs are handed to the adapter up front as well, so it has them before either
            // tab is ever focused.
            subjectAdapter.setTabs(tabSubject, tabPlan);
        }
    }
}
