/*
 * Describes one exercise clip of a lesson: its name, a duration kept as text, video, image and
 * background-music URLs with their MD5 strings, and a list of tips. It is built from JSON or
 * restored from a Parcel, and both paths fill the same nine fields.
 */
package com.seldetec.common.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.seldetec.common.util.UrlHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseClip
        implements Parcelable {

    public String id;
    public String name;
    public String duration;
    public String video;
    public String image;
    public ArrayList<String> tips;
    public String videoMd5;
    public String bgm;
    public String bgmMd5;

    public ExerciseClip(JSONObject json) {
        // Null JSON leaves every field null.
        if (json == null) {
            return;
        }
        id = json.optString("id");
        name = json.optString("name");
        duration = json.optString("duration");
        // Media URLs go through UrlHelper.toHttps, while the MD5 strings are stored as read.
        image = UrlHelper.toHttps(json.optString("image"));
        video = UrlHelper.toHttps(json.optString("video"));
        videoMd5 = json.optString("videomd5");
        bgm = UrlHelper.toHttps(json.optString("bgm"));
        bgmMd5 = json.optString("bgm_md5");
        JSONArray jsonTips = json.optJSONArray("tips");
        // tips stays null when the JSON has no "tips" array, but is an empty list when the array
        // is present and empty.
        if (jsonTips != null) {
            tips = new ArrayList<>();
            for (int i = 0; i < jsonTips.length(); i++) {
                tips.add(jsonTips.optString(i));
            }
        }
    }

    /**
     * Field order must match writeToParcel exactly; a null tips list written by writeStringList
     * comes back null from createStringArrayList.
     */
    protected ExerciseClip(Parcel in) {
        id = in.readString();
        name = in.readString();
        duration = in.readString();
        video = in.readString();
        image = in.readString();
        tips = in.createStringArrayList();
        videoMd5 = in.readString();
        bgm = in.readString();
        bgmMd5 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(duration);
        dest.writeString(video);
        dest.writeString(image);
        dest.writeStringList(tips);
        dest.writeString(videoMd5);
        dest.writeString(bgm);
        dest.writeString(bgmMd5);
    }

    public static final Creator<ExerciseClip> CREATOR = new Creator<ExerciseClip>() {
        @Override
        public ExerciseClip createFromParcel(Parcel in) {
            return new ExerciseClip(in);
        }

        @Override
        public ExerciseClip[] newArray(int size) {
            return new ExerciseClip[size];
        }
    };
}
