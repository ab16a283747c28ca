/*
 * Routes clicks on main-page views to typed callbacks chosen by the clicked view's id, passing
 * along the object stored in that view's tag. Subclasses supply the five handlers, and the
 * adapters set them as the OnClickListener on their item views.
 */
package com.seldetec.up.page.main;

import android.view.View;

import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.lesson.LessonSummary;
import com.seldetec.up.R;
import com.seldetec.up.common.course.CourseItem;

public abstract class MainItemClickListener implements View.OnClickListener {
    public abstract void onSubjectClick(CourseItem item);
    public abstract void onLessonClick(LessonSummary item);
    public abstract void onGoClick(LessonHistoryModel item);
    public abstract void onCustomClick();
    public abstract void onLoginClick();

    @Override
    public void onClick(View v) {
        // Ids not listed fall through and nothing is called. Each cast assumes the tag holds that
        // type: a tag of another type throws ClassCastException, and a missing tag passes null to
        // the handler.
        switch (v.getId()) {
            case R.id.main_subject_item_layout:
            case R.id.main_subject_more_item_layout:
                CourseItem item = (CourseItem) v.getTag();
                onSubjectClick(item);
                break;
            case R.id.main_lesson_item_layout:
                LessonSummary lesson = (LessonSummary)v.getTag();
                onLessonClick(lesson);
                break;
            case R.id.main_go:
                LessonHistoryModel edition = (LessonHistoryModel) v.getTag();
                onGoClick(edition);
                break;
            case R.id.user_custom:
                onCustomClick();
                break;
            case R.id.layout_login_item_layout:
                onLoginClick();
                break;
        }
    }
}
