/*
 * Parses a full lesson detail response into the lesson's metadata, its action segments and its
 * pause and end recommendations. Each valid segment gets a startTime equal to the summed durations
 * of the segments added before it, and totalSize sums the segments' totalDuration values.
 * Accessors give bounds-checked access to the segments, and getLessonHistory turns the lesson into
 * a history record.
 */
package com.seldetec.common.lesson;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.util.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程详情, 包括动作段信息以及完整的原始json数据
 */

public class LessonDetail
        implements Parcelable, LessonHistoryProvider {

    public int id;
    public String name;
    public String title;
    public String desc;
    public String difficulty;
    public int intensity;
    public String previewUrl;
    public String previewMd5;
    public boolean locked;
    public String subtitle;
    public long duration;
    public String image;
    public String cover;
    public String bgmUrl;
    public List<ActionSegment> actions;
    /**
     * Text of the whole response, stored before the "lesson" key is checked.
     */
    public String json;
    /**
     * Sum of every kept segment's totalDuration, read in whole megabytes through getTotalSizeMb.
     */
    public long totalSize;
    public List<RecommendLesson> pauseRelations;
    public List<RecommendLesson> endRelations;

    @SuppressWarnings("unchecked")
    public LessonDetail(JSONObject json) {
        if (json == null) {
            return;
        }
        this.json = json.toString();
        // When "lesson" is missing, only json is set and actions stays null.
        JSONObject lesson = json.optJSONObject("lesson");
        if (lesson == null) {
            return;
        }
        id = lesson.optInt("id");
        name = lesson.optString("name");
        title = lesson.optString("title");
        cover = UrlHelper.toHttps(lesson.optString("cover"));
        // image is stored as read, while cover, preview and bgm go through UrlHelper.toHttps.
        image = lesson.optString("image");
        desc = lesson.optString("description");
        difficulty = lesson.optString("difficulty");
        intensity = lesson.optInt("intensity");
        previewUrl = UrlHelper.toHttps(lesson.optString("preview"));
        String bgm = UrlHelper.toHttps(lesson.optString("bgm"));
        // A missing or empty bgm falls back to a fixed default track URL.
        bgmUrl = TextUtils.isEmpty(bgm) ? "https://media.example/yoga/hash/9ea2dc21212861ec969c3f4effaa8aa1.mp3" : bgm;
        previewMd5 = lesson.optString("preview_md5");
        locked = lesson.optBoolean("locked");
        duration = lesson.optLong("duration");

        actions = new ArrayList<>();
        JSONArray jsonArray = lesson.optJSONArray("actions");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ActionSegment segment = new ActionSegment(jsonArray.optJSONObject(i), i);
                if (segment.isValid()) {
                    totalSize += segment.totalDuration;
                    actions.add(segment);
                    // The segment is added before this sum, so the loop stops one short of it;
                    // segment durations 30, 45 and 20 give start times 0, 30 and 75.
                    long time = 0;
                    for (int j = 0; j < actions.size() - 1; j++) {
                        time += actions.get(j).duration;
                    }
                    segment.startTime = time;
                }
            }
            // Relations are read only when the "actions" array is present, and a missing or empty
            // relation array leaves its list null.
            JSONObject relation = lesson.optJSONObject("relate");
            if (relation != null) {
                JSONArray pauses = relation.optJSONArray("pause");
                JSONArray ends = relation.optJSONArray("end");
                if (pauses != null && pauses.length() > 0) {
                    pauseRelations = new ArrayList<>();
                    for (int j = 0; j < pauses.length(); j++) {
                        pauseRelations.add(new RecommendLesson(pauses.optJSONObject(j)));
                    }
                }
                if (ends != null && ends.length() > 0) {
                    endRelations = new ArrayList<>();
                    for (int j = 0; j < ends.length(); j++) {
                        endRelations.add(new RecommendLesson(ends.optJSONObject(j)));
                    }
                }
            }
        }
    }

    /**
     * Starts with an empty actions list, so getActions and getActionCount work before any data is
     * set.
     */
    public LessonDetail() {
        actions = new ArrayList<>();
    }


    /**
     * Must match the order of writeToParcel; bgmUrl, json, totalSize and both relation lists are
     * not carried, so they come back null or zero.
     */
    protected LessonDetail(Parcel in) {
        id = in.readInt();
        name = in.readString();
        title = in.readString();
        desc = in.readString();
        difficulty = in.readString();
        intensity = in.readInt();
        previewUrl = in.readString();
        previewMd5 = in.readString();
        locked = in.readByte() != 0;
        subtitle = in.readString();
        duration = in.readLong();
        image = in.readString();
        cover = in.readString();
        actions = new ArrayList<>();
        in.readTypedList(actions, ActionSegment.CREATOR);
    }

    @Override
    public LessonHistoryModel getLessonHistory(int playMode, int progress) {
        // Uses previewUrl as the media URL and an empty calorie, with id and duration converted to
        // strings.
        LessonHistoryModel history = new LessonHistoryModel(name, desc,
                String.valueOf(id),
                previewUrl,
                image,
                "",
                String.valueOf(duration));
        history.playMode = playMode;
        history.progress = progress;
        return history;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(difficulty);
        dest.writeInt(intensity);
        dest.writeString(previewUrl);
        dest.writeString(previewMd5);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeString(subtitle);
        dest.writeLong(duration);
        dest.writeString(image);
        dest.writeString(cover);
        dest.writeTypedList(actions);
    }

    public static final Creator<LessonDetail> CREATOR = new Creator<LessonDetail>() {
        @Override
        public LessonDetail createFromParcel(Parcel in) {
            return new LessonDetail(in);
        }

        @Override
        public LessonDetail[] newArray(int size) {
            return new LessonDetail[size];
        }
    };

    public List<ActionSegment> getActions() {
        return actions;
    }

    public int getActionCount() {
        return actions != null && !actions.isEmpty() ? actions.size() : 0;
    }

    public ActionSegment getAction(int index) {
        // Returns null for a null or empty list, or for any index outside 0 to size minus one.
        return (actions == null || actions.isEmpty() || index < 0 || index >= actions.size()) ? null : actions.get(index);
    }

    public int getTotalSizeMb() {
        // Integer division truncates, so a totalSize of 3,145,727 gives 2, not 3.
        return (int) (totalSize / 1024 / 1024);
    }
}
