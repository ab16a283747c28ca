/*
 * Models one action segment of a lesson, built from JSON or restored from a Parcel, holding the
 * timed media elements that make up the segment. The JSON constructor keeps only valid elements
 * and sums their durations into totalDuration, and LessonDetail later sets startTime from the
 * segments before this one. getAudioElements and getVideoElements filter elements by type and
 * rebuild their fields on every call, and getFirstVideo and getVideoCount both work from the video
 * list.
 */
package com.seldetec.common.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.seldetec.common.util.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程动作分段实体
 */

public class ActionSegment
        implements Parcelable {
    public int id;
    public int lessonId;
    public String name;
    public long duration;
    public long totalDuration;  // 有效元素时长之和
    public String cover;
    public int index;  // 在所有动作列表中的顺序索引位置
    public long startTime;  // 动作段在整个课程中的开始时间
    /**
     * Both filtered lists are rebuilt from elements by each getter call; they are neither parsed
     * from JSON nor written to the parcel.
     */
    public List<YogaActionAudio> audioElements;
    public List<YogaActionAudio> videoElements;
    public List<YogaActionAudio> elements;

    /**
     * Always returns true, so callers that check it keep every parsed segment.
     */
    public boolean isValid() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public ActionSegment(JSONObject json, int index) {
        // With null JSON every field keeps its default, including a null elements list and an
        // index of 0.
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        name = json.optString("name");
        cover = UrlHelper.toHttps(json.optString("cover"));
        lessonId = json.optInt("lesson_id");
        duration = json.optLong("duration");
        elements = new ArrayList<>();
        this.index = index;
        JSONArray jsonArray = json.optJSONArray("elements");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is tagged with this segment's index, and invalid ones are dropped
                // before their duration is added, so valid durations 5 and 7 plus an invalid 9
                // give a totalDuration of 12.
                YogaActionAudio elem = new YogaActionAudio(jsonArray.optJSONObject(i), index);
                if (elem.isValid()) {
                    totalDuration += elem.duration;
                    elements.add(elem);
                }
            }
        }
    }

    public ActionSegment() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; startTime and the two filtered
     * lists are not carried and come back at their defaults.
     */
    protected ActionSegment(Parcel in) {
        id = in.readInt();
        lessonId = in.readInt();
        index = in.readInt();
        name = in.readString();
        duration = in.readLong();
        totalDuration = in.readLong();
        cover = in.readString();
        elements = new ArrayList<>();
        in.readTypedList(elements, YogaActionAudio.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(lessonId);
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeLong(totalDuration);
        dest.writeString(cover);
        dest.writeTypedList(elements);
    }

    public static final Creator<ActionSegment> CREATOR = new Creator<ActionSegment>() {
        @Override
        public ActionSegment createFromParcel(Parcel in) {
            return new ActionSegment(in);
        }

        @Override
        public ActionSegment[] newArray(int size) {
            return new ActionSegment[size];
        }
    };

    public List<YogaActionAudio> getElements() {
        return elements;
    }

    public List<YogaActionAudio> getAudioElements() {
        // A new list is made on every call, so lists returned earlier are not changed; a null or
        // empty elements gives an empty list.
        audioElements = new ArrayList<>();
        if (elements != null && !elements.isEmpty()) {
            for (YogaActionAudio elem : elements) {
                if ("audio".equals(elem.type)) {
                    audioElements.add(elem);
                }
            }
        }
        return audioElements;
    }

    // 视频元素按播放次数重复加入列表
    public List<YogaActionAudio> getVideoElements() {
        videoElements = new ArrayList<>();
        if (elements != null && !elements.isEmpty()) {
            for (YogaActionAudio elem : elements) {
                if ("video".equals(elem.type)) {
                    // A count of zero or less adds no repeats for that element; repeat times are
                    // counted from this segment's startTime, not from any time on the element
                    // itself.
                    int count = elem.count;
                    for (int i = 0; i < count; i++) {
                        // Each repeat is a copy that starts one interval after the one before.
                        // For count 3, interval 2 and startTime 10, they start at 10, 12 and 14.
                        YogaActionAudio repeat = elem.copy();
                        repeat.startTime = startTime + i * elem.interval;
                        videoElements.add(repeat);
                    }
                }
            }
        }
        return videoElements;
    }

    public YogaActionAudio getFirstVideo() {
        // Calls getVideoElements twice, and each call builds new repeats.
        int count = getVideoCount();
        // Returns null when no video element has a positive count.
        return count > 0 ? getVideoElements().get(0) : null;
    }

    public int getVideoCount() {
        List<?> videos = getVideoElements();
        return videos != null && !videos.isEmpty() ? videos.size() : 0;
    }
}
