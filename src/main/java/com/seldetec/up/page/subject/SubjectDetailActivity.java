/*
 * Loads one subject by the int extra lesson_id, which is 0 when the extra is absent, and fills a
 * title and a horizontal row with its lessons. The adapter and its click listener are set up
 * before the request. That way the success callback only hands the parsed CourseItem's title and
 * lessons to views already in place. Choosing a lesson opens its details with "subject" as the
 * source tag. The other listener callbacks and the error callback do nothing.
 */
package com.seldetec.up.page.subject;

import android.app.Activity;
import android.os.Bundle;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.widget.TextView;

import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.interceptor.RouteNavigator;
import com.seldetec.common.lesson.LessonSummary;
import com.seldetec.up.R;
import com.seldetec.up.common.api.ApiRequests;
import com.seldetec.up.common.course.CourseItem;
import com.seldetec.up.page.main.MainItemClickListener;
import com.seldetec.up.page.main.MainLessonAdapter;

import org.json.JSONObject;

/**
 * A subject (topic) of the extra lesson_id: its title and its lessons, each opening its details.
 */
public class SubjectDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        final TextView title = (TextView) findViewById(R.id.subject_title);
        final MainLessonAdapter adapter = new MainLessonAdapter(this, getLayoutInflater());
        // Of the five callbacks only onLessonClick acts; the rest are empty.
        adapter.setClickListener(new MainItemClickListener() {
            @Override
            public void onSubjectClick(CourseItem item) {
            }

            @Override
            public void onLessonClick(LessonSummary item) {
                RouteNavigator.navigateToDetail(SubjectDetailActivity.this, item.lessonId, "subject");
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
        });
        ((HorizontalGridView) findViewById(R.id.subject_items)).setAdapter(adapter);

        // The title view and adapter are finals so this callback can fill them. A failed request
        // changes nothing on the page.
        ApiRequests.fetchTopicLessons(this, getIntent().getIntExtra("lesson_id", 0), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                CourseItem subject = new CourseItem(data);
                title.setText(subject.title);
                adapter.setLessons(subject.lessons);
            }

            @Override
            public void onError(int code, Throwable throwable) {
            }
        });
    }
}
