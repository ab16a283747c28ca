/*
 * Holds one course entry read from JSON: its type, id, title, links and images, lock state, a
 * formatted duration and its lesson summaries. The is* methods classify the entry by comparing the
 * raw type string against fixed words.
 */
package com.seldetec.up.common.course;

import com.seldetec.common.lesson.LessonSummary;
import com.seldetec.common.util.TimeUtils;
import com.seldetec.common.util.UrlHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseItem {

    public String type;
    public String url;
    public int id;

    public ArrayList<LessonSummary> lessons;
    public String cover;
    public String title;
    public String previewUrl;
    public String planImage;
    public boolean locked = false;
    public int lockMode = -1;
    public String duration = "";

    public CourseItem(JSONObject subjectJson) {
        if (subjectJson != null) {
	        type = subjectJson.optString("class_type");
	        url = UrlHelper.toHttps(subjectJson.optString("url"));
	        id = subjectJson.optInt("id");
	        cover = UrlHelper.toHttps(subjectJson.optString("cover"));
	        // The regex matches a backslash followed by n, so a title stored as the text Day
	        // 1\nCore becomes the two lines Day 1 and Core.
	        title = subjectJson.optString("class_title", "").replaceAll("\\\\n", "\n");
	        previewUrl = UrlHelper.toHttps(subjectJson.optString("preview_url"));
	        planImage = UrlHelper.toHttps(subjectJson.optString("plan_image"));
	        locked = subjectJson.optBoolean("locked");
	        // optInt yields 0 when the key is absent, so the -1 default remains only when the
	        // whole object is null.
	        lockMode = subjectJson.optInt("lockMode");
	        duration = TimeUtils.formatDurationRounded(subjectJson.optLong("duration"));

	        // Rebuilt for every non-null object; with a null object, lessons stays null.
	        lessons = new ArrayList<LessonSummary>();
	        JSONArray lessonsArray = subjectJson.optJSONArray("lessons");
	        if (lessonsArray != null && lessonsArray.length() > 0) {
	            for (int k = 0; k < lessonsArray.length(); k++) {
	                LessonSummary quickLesson = new LessonSummary(lessonsArray.optJSONObject(k));
	                lessons.add(quickLesson);
	            }
	        }
        }
    }

    public boolean isWebSubject() {
		// The constant goes first so that a null type, as left by a null object, gives false
		// instead of throwing.
		return "websubject".equals(type);
	}

    public boolean isSubject() {
		return "subject".equals(type);
	}

    public boolean isMore() {
		return "more".equals(type);
	}

    public boolean isPlan() {
		return "plan".equals(type);
	}

}
