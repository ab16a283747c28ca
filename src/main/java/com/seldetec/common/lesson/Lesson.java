/*
 * Models a lesson read from JSON: its text fields, media URLs, a list of exercise clips, and lists
 * of recommended lessons for pause and end. findClip looks up a clip by its id, the Parcel
 * constructor and writeToParcel carry the whole lesson between components, and getLessonHistory
 * turns it into a history record with a play mode and progress. Lists that the JSON leaves out
 * stay null rather than empty.
 */
package com.seldetec.common.lesson;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.util.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程
 */
public class Lesson
        implements Parcelable, LessonHistoryProvider {
    public String id;
    // 课名
    public String name;
    // 课程描述
    public String desc;
    public String clips;
    public String clipsMd5;
    // 课程强度
    public int intensity;
    // 课程难度
    public String difficulty;
    // 课程背景
    public String bgImage;
    public String image;
    public String calorie;
    public String duration;
    // 课程动作列表
    public ArrayList<ExerciseClip> exercises;

    public String learningMode;
    public String learningModeTime;
    public String trainingMode;
    public String trainingModeTime;


    // 课程推荐配置
    public List<RecommendLesson> pauseRelations;
    public List<RecommendLesson> endRelations;

    public Lesson(JSONObject json) {

        // A null JSON leaves every field at its default.
        if (json == null) {
            return;
        }
        id = json.optString("lesson_id");
        name = json.optString("lesson_name");
        desc = json.optString("lesson_desc");
        // clips, bgImage and image go through UrlHelper.toHttps, while clipsMd5 is stored as read.
        clips = UrlHelper.toHttps(json.optString("lesson_clips"));
        clipsMd5 = json.optString("clipsmd5");
        intensity = json.optInt("intensity");
        difficulty = json.optString("difficulty");
        bgImage = UrlHelper.toHttps(json.optString("bg_image"));
        learningMode = json.optString("learningMode");
        learningModeTime = json.optString("learningModeTime");
        trainingMode = json.optString("trainingMode");
        trainingModeTime = json.optString("trainingModeTime");
        image = UrlHelper.toHttps(json.optString("image"));
        calorie = json.optString("calorie");
        duration = json.optString("duration");

        JSONArray lessons = json.optJSONArray("lessons");
        if (lessons != null) {
            exercises = new ArrayList<>();
            for (int i = 0; i < lessons.length(); i++) {
                // Every array entry becomes an ExerciseClip; an entry that is not an object gives
                // a clip whose fields all stay null.
                exercises.add(new ExerciseClip(lessons.optJSONObject(i)));
            }
        }

        JSONObject relation = json.optJSONObject("relate");
        if (relation != null) {
            JSONArray pauses = relation.optJSONArray("pause");
            JSONArray ends = relation.optJSONArray("end");
            // A missing or empty array leaves the matching list null, so callers must check for
            // null before iterating.
            if (pauses != null && pauses.length() > 0) {
                pauseRelations = new ArrayList<>();
                for (int i = 0; i < pauses.length(); i++) {
                    pauseRelations.add(new RecommendLesson(pauses.optJSONObject(i)));
                }
            }
            if (ends != null && ends.length() > 0) {
                endRelations = new ArrayList<>();
                for (int i = 0; i < ends.length(); i++) {
                    endRelations.add(new RecommendLesson(ends.optJSONObject(i)));
                }
            }
        }
    }

    @Nullable
    public ExerciseClip findClip(String clipId) {
        // exercises is null when the JSON had no "lessons" array.
        if (!TextUtils.isEmpty(clipId) && exercises != null) {
            // Returns the first clip whose id equals clipId, and null for an empty or null clipId
            // or when nothing matches.
            for (ExerciseClip clip : exercises) {
                if (clipId.equals(clip.id)) {
                    return clip;
                }
            }
        }
        return null;
    }

    /**
     * Reads in exactly the order writeToParcel writes, where learningMode and trainingMode come
     * before their time fields, unlike the order the fields are declared; null lists written by
     * writeTypedList come back null.
     */
    protected Lesson(Parcel in) {
        id = in.readString();
        name = in.readString();
        desc = in.readString();
        clips = in.readString();
        intensity = in.readInt();
        difficulty = in.readString();
        bgImage = in.readString();
        exercises = in.createTypedArrayList(ExerciseClip.CREATOR);
        learningMode = in.readString();
        trainingMode = in.readString();
        learningModeTime = in.readString();
        trainingModeTime = in.readString();
        clipsMd5 = in.readString();
        pauseRelations = in.createTypedArrayList(RecommendLesson.CREATOR);
        endRelations = in.createTypedArrayList(RecommendLesson.CREATOR);
        image = in.readString();
        calorie = in.readString();
        duration = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(clips);
        dest.writeInt(intensity);
        dest.writeString(difficulty);
        dest.writeString(bgImage);
        dest.writeTypedList(exercises);
        dest.writeString(learningMode);
        dest.writeString(trainingMode);
        dest.writeString(learningModeTime);
        dest.writeString(trainingModeTime);
        dest.writeString(clipsMd5);
        dest.writeTypedList(pauseRelations);
        dest.writeTypedList(endRelations);
        dest.writeString(image);
        dest.writeString(calorie);
        dest.writeString(duration);
    }

    public static final Creator<Lesson> CREATOR = new Creator<Lesson>() {
        @Override
        public Lesson createFromParcel(Parcel in) {
            return new Lesson(in);
        }

        @Override
        public Lesson[] newArray(int size) {
            return new Lesson[size];
        }
    };

    /**
     * The history uses clips as its media URL.
     */
    @Override
    public LessonHistoryModel getLessonHistory(int playMode, int progress) {
        // The record takes name, desc, id, image, calorie and duration as parsed, and playMode and
        // progress are set after construction.
        LessonHistoryModel history = new LessonHistoryModel(name, desc, id,
                clips, image, calorie, duration);
        history.playMode = playMode;
        history.progress = progress;
        return history;
    }

}
