/*
 * Lists the subjects from the getClassMore request in a horizontal row under a fixed title string.
 * The row's adapter and listener are set before the request. The success callback then gives the
 * adapter the subjects of a CourseCatalog parsed from the reply. Choosing a subject hands it to
 * MainActivityNew.openSubject. Every other listener callback and the error callback do nothing.
 */
package com.seldetec.up.page.subject;

import android.app.Activity;
import android.os.Bundle;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.widget.TextView;

import com.seldetec.common.api.ApiClient;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.lesson.LessonSummary;
import com.seldetec.up.R;
import com.seldetec.up.common.course.CourseCatalog;
import com.seldetec.up.common.course.CourseItem;
import com.seldetec.up.page.main.MainActivityNew;
import com.seldetec.up.page.main.MainItemClickListener;
import com.seldetec.up.page.main.MainSubjectAdapter;

import org.json.JSONObject;

/**
 * All subjects ("more" on the home screen); each opens as it does there.
 */
public class SubjectMoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the layout of the subject detail page, so the ids subject_title and subject_items
        // are shared with it.
        setContentView(R.layout.activity_subject);
        ((TextView) findViewById(R.id.subject_title)).setText(R.string.subject_more_title);
        final MainSubjectAdapter adapter = new MainSubjectAdapter(this, getLayoutInflater());
        adapter.setClickListener(new MainItemClickListener() {
            @Override
            public void onSubjectClick(CourseItem item) {
                MainActivityNew.openSubject(item);
            }

            @Override
            public void onLessonClick(LessonSummary item) {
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

        // Nothing fills the row until this reply arrives, and a failed request changes nothing.
        ApiClient.getClassMore(this, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                adapter.setSubjects(new CourseCatalog(data).subjects);
            }

            @Override
            public void onError(int code, Throwable throwable) {
            }
        });
    }
}
