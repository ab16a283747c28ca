/*
 * Holds the short form of a lesson read from JSON, with the numeric duration turned into display
 * text by TimeUtils and the image and corner URLs passed through toHttps.
 */
package com.seldetec.common.lesson;

import com.seldetec.common.util.TimeUtils;
import com.seldetec.common.util.UrlHelper;

import org.json.JSONObject;

public class LessonSummary {
    public String lessonId;

    public String title;
    public String keywords;
    public int intensity;
    public String duration;
    public String calorie;
    public String image;

    public String corner;

    public boolean locked = false;
    /**
     * Stays -1 when built with no JSON or with null JSON, while the JSON constructor uses 1 when
     * "lock_mode" is missing.
     */
    public int lockMode = -1;

    public LessonSummary(JSONObject json) {
        if (json == null) {
            return;
        }
        lessonId = json.optString("lesson_id");
        title = json.optString("title");
        keywords = json.optString("keywords");
        intensity = json.optInt("intensity");
        duration = TimeUtils.formatDurationRounded(json.optLong("duration"));
        calorie = json.optString("calorie");
        image = UrlHelper.toHttps(json.optString("image"));

        locked = json.optBoolean("locked");
        lockMode = json.optInt("lock_mode", 1);
        corner = UrlHelper.toHttps(json.optString("corner"));
    }

    public LessonSummary() {
    }
}
