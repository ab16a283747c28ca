/*
 * Turns a JSON group into a title and its lesson summaries, kept in array order.
 */
package com.seldetec.up.common.course;

import com.seldetec.common.lesson.LessonSummary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectGroup {

    public ArrayList<LessonSummary> lessons;
    public String title;

    public SubjectGroup(JSONObject group) {
        // A null group leaves both title and lessons null.
        if (group != null) {
	        title = group.optString("class_title");
            lessons = new ArrayList<LessonSummary>();
            JSONArray lessonsArray = group.optJSONArray("lessons");
            // A missing or empty array leaves lessons as an empty list, not null.
            if (lessonsArray != null && lessonsArray.length() > 0) {
                for (int k = 0; k < lessonsArray.length(); k++) {
                    LessonSummary quickLesson = new LessonSummary(lessonsArray.optJSONObject(k));
                    lessons.add(quickLesson);
                }
            }
	    }
    }
}
