/*
 * Reads a progress JSON object into class groups of LessonItem entries, then marks the first
 * lesson flagged for today as the current position. hasUnfinishedLesson scans the same groups for
 * any lesson with the not-started status. Both scans walk groups and lessons in their JSON order.
 */
package com.seldetec.up.common.course;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseProgress {

    public List<ClassGroup> classifications = new ArrayList<>();

    /**
     * Both stay 0 when no lesson is flagged for today, which looks the same as the first lesson of
     * the first group being current.
     */
    public int currentGroup, currentLesson;

    public CourseProgress(JSONObject progressJson) {
        // progressJson must not be null; a missing "classification" array leaves the list empty
        // and skips the search.
        JSONArray classificationArray = progressJson.optJSONArray("classification");
        if (classificationArray != null) {
            for (int i = 0; i < classificationArray.length(); i++) {
                classifications.add(new ClassGroup(classificationArray.optJSONObject(i)));
            }
            locateCurrent();
        }
    }

    private void locateCurrent() {
        for (int i = 0; i < classifications.size(); i++) {
            ClassGroup classGroup = classifications.get(i);
            for (int j = 0; j < classGroup.getLessonCount(); j++) {
                // Returns at the first match, so with today flags on group 0 lesson 2 and group 1
                // lesson 0, the result is group 0, lesson 2.
                if (classGroup.lessons.get(j).isToday()) {
                    currentGroup = i;
                    currentLesson = j;
                    return;
                }
            }
        }
    }

    public boolean hasUnfinishedLesson() {
        for (int i = 0; i < classifications.size(); i++) {
            ClassGroup classGroup = classifications.get(i);
            for (int j = 0; j < classGroup.getLessonCount(); j++) {
                if (classGroup.lessons.get(j).isNotStarted()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class ClassGroup {
        public List<LessonItem> lessons = new ArrayList<>();
        public String classId;
        public String title;

        public ClassGroup(JSONObject classJson) {
            this.title = classJson.optString("class_title");
            this.classId = classJson.optString("class_id");
            // Each group object is expected to carry a "lessons" array, because its length is read
            // directly.
            JSONArray lessonArray = classJson.optJSONArray("lessons");
            for (int i = 0; i < lessonArray.length(); i++) {
                lessons.add(new LessonItem(lessonArray.optJSONObject(i)));
            }
        }

        public int getLessonCount() {
            return lessons.size();
        }

    }

}
