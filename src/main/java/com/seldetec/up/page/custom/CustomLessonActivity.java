/*
 * Loads the user's plan and builds one horizontal row per group. Each row is titled with completed
 * and total lessons and filled by a MainLessonAdapter whose lesson clicks open the lesson detail.
 * The group and lesson the plan marks as current are scrolled to and focused. The refresh button
 * shows a RefreshDialog whose two answers either reopen the guide and close this page, or reset
 * progress on the server and reload. While the mask is shown, it swallows every key until one is
 * released.
 */
package com.seldetec.up.page.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.seldetec.common.api.ApiClient;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.interceptor.RouteNavigator;
import com.seldetec.common.lesson.LessonSummary;
import com.seldetec.up.R;
import com.seldetec.up.common.course.CourseItem;
import com.seldetec.up.common.course.CourseProgress;
import com.seldetec.up.common.course.LessonItem;
import com.seldetec.up.page.dialog.RefreshDialog;
import com.seldetec.up.page.main.MainItemClickListener;
import com.seldetec.up.page.main.MainLessonAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The user's plan from api/lesson/dingzhi: a row per group, today's lesson focused. Its refresh
 * button offers answering the questions again or starting the plan's progress over. With
 * EXTRA_SHOW_MASK (after the guide) a note covers it until a key is pressed.
 */
public class CustomLessonActivity extends Activity implements RefreshDialog.RefreshListener {

    /**
     * Container that showPlan clears and refills with one row per group.
     */
    private ViewGroup groupsLayout;
    private View mask;
    /**
     * Kept so the refresh callbacks can dismiss the dialog; replaced on each press of the refresh
     * button.
     */
    private RefreshDialog refreshDialog;

    /**
     * Only lesson clicks act on this page; the other callbacks of the shared listener are left
     * empty.
     */
    private final MainItemClickListener clickListener = new MainItemClickListener() {
        @Override
        public void onSubjectClick(CourseItem item) {
        }

        @Override
        public void onLessonClick(LessonSummary item) {
            RouteNavigator.navigateToDetail(CustomLessonActivity.this, item.lessonId, "custom");
        }

        @Override
        public void onGoClick(LessonHistoryModel item) {
        }

        @Override
        public void onCustomClick() {
        }

        @Override
        public void onLoginClick() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_lesson);
        groupsLayout = (ViewGroup) findViewById(R.id.custom_lesson_groups);
        mask = findViewById(R.id.custom_lesson_mask);
        // The mask is shown only when the starting intent carries EXTRA_SHOW_MASK as true.
        mask.setVisibility(getIntent().getBooleanExtra("EXTRA_SHOW_MASK", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.custom_lesson_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDialog = RefreshDialog.newInstance();
                refreshDialog.setListener(CustomLessonActivity.this);
                refreshDialog.show(getFragmentManager(), "refresh");
            }
        });
        loadPlan();
    }

    private void loadPlan() {
        // On failure only a toast appears, and rows from an earlier load stay as they were.
        ApiClient.getDingzhi(this, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                showPlan(new CourseProgress(data));
            }

            @Override
            public void onError(int code, Throwable error) {
                Toast.makeText(CustomLessonActivity.this, R.string.custom_lesson_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showPlan(CourseProgress progress) {
        // Clearing first lets a reload after a progress reset rebuild the rows without duplicates.
        groupsLayout.removeAllViews();
        for (int i = 0; i < progress.classifications.size(); i++) {
            CourseProgress.ClassGroup group = progress.classifications.get(i);
            int done = 0;
            for (LessonItem lesson : group.lessons) {
                // Counts completed lessons for the title. A group with 2 of its lessons completed
                // shows 2 next to the value of getLessonCount.
                done += lesson.isCompleted() ? 1 : 0;
            }
            View row = getLayoutInflater().inflate(R.layout.layout_main_lesson_row, groupsLayout, false);
            ((TextView) row.findViewById(R.id.main_lesson_row_title)).setText(
                    getString(R.string.custom_lesson_group, group.title, done, group.getLessonCount()));
            final HorizontalGridView lessons = (HorizontalGridView) row.findViewById(R.id.main_lesson_item_recyclerview);
            MainLessonAdapter adapter = new MainLessonAdapter(this, getLayoutInflater());
            adapter.setClickListener(clickListener);
            // The adapter gets its own list holding the group's lessons as LessonSummary items.
            adapter.setLessons(new ArrayList<LessonSummary>(group.lessons));
            lessons.setAdapter(adapter);
            groupsLayout.addView(row);
            // Only the row whose index equals currentGroup scrolls and takes focus. If
            // currentGroup matches no index, no lesson is focused.
            if (i == progress.currentGroup) {
                final int today = progress.currentLesson;
                // Scrolling first brings today's lesson into the layout. The posted runnable then
                // looks its view up on a later message, because findViewByPosition returns null
                // for positions not yet laid out.
                lessons.scrollToPosition(today);
                lessons.post(new Runnable() {
                    @Override
                    public void run() {
                        View lesson = lessons.getLayoutManager().findViewByPosition(today);
                        // If the view is still not laid out, focus is skipped.
                        if (lesson != null) {
                            lesson.requestFocus();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mask.getVisibility() == View.VISIBLE) {
            // The mask hides on key release, and both the press and the release are consumed, so
            // the key that dismisses the mask does not also act on the page.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mask.setVisibility(View.GONE);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRefreshUserInfo() {
        // Answering the questions again hands over to the guide page and closes this one.
        refreshDialog.dismiss();
        startActivity(new Intent(this, CustomGuideActivity.class));
        finish();
    }

    @Override
    public void onRefreshLessonProgress() {
        refreshDialog.dismiss();
        // The plan is reloaded only after the server has cleared the progress. A failure shows the
        // same toast and keeps the old rows.
        ApiClient.cleanDzUser(this, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                loadPlan();
            }

            @Override
            public void onError(int code, Throwable error) {
                Toast.makeText(CustomLessonActivity.this, R.string.custom_lesson_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
