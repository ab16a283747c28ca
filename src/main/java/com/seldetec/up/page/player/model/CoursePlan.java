/*
 * Parses a course plan JSON object into metadata, an ordered list of typed segments and a map from
 * resource file name to md5. Both constructors lead into parse. The String constructor records the
 * exact input text as rawJson first, while the JSONObject constructor stores the object's
 * serialized form. Segment order follows the items array, and entries with an unrecognized or
 * missing type are dropped. Missing sections leave fields at their defaults, and a null object
 * leaves items null rather than empty.
 */
package com.seldetec.up.page.player.model;

import android.text.TextUtils;
import android.util.Log;

import com.seldetec.up.page.player.model.segment.GapSegment;
import com.seldetec.up.page.player.model.segment.RestSegment;
import com.seldetec.up.page.player.model.segment.Segment;
import com.seldetec.up.page.player.model.segment.TransitionSegment;
import com.seldetec.up.page.player.model.segment.VideoSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程规划
 */
public class CoursePlan {

    private String bgm;

    private String name;

    private long duration;

    private int courseSize;

    private List<Segment> items;

    private Map<String, String> resourceMd5s;

    private void parse(JSONObject data) {
        if (data != null) {
            // Fills rawJson only when unset, so text passed to the String constructor is kept
            // exactly as given instead of being serialized again.
            if (TextUtils.isEmpty(rawJson)) {
                rawJson = data.toString();
            }
            // Without meta_info, bgm and name stay null and the numbers stay zero; with it,
            // missing keys become empty strings and zeros.
            JSONObject metaInfo = data.optJSONObject("meta_info");
            if (metaInfo != null) {
                bgm = metaInfo.optString("bgm");
                name = metaInfo.optString("name");
                duration = metaInfo.optLong("duration");
                courseSize = metaInfo.optInt("course_size");
            }
            items = parseItems(data.optJSONArray("items"));
            resourceMd5s = parseResourceMd5s(data.optJSONArray("resourcesMd5"));
        }
    }

    private String rawJson;

    public CoursePlan(JSONObject data) {
        parse(data);
    }

    /**
     * Throws JSONException for text that is not a JSON object, whereas the other constructor
     * accepts a null object.
     */
    public CoursePlan(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.rawJson = json;
        parse(data);
    }

    private List<Segment> parseItems(JSONArray array) {
        List<Segment> list = new ArrayList<>();
        if (array != null) {
            // Only video segments are summed; e.g. videos of 30000 and 45000 with a rest between
            // them log 75000.
            int durations = 0; //总时长，计算用
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // Matching is exact and case-sensitive; any other value, including a missing
                    // type read as an empty string, adds nothing.
                    switch (item.optString("type")) {
                        case "transition": //动作间过渡
                            list.add(new TransitionSegment(item));
                            break;
                        case "video": //完整的视频片段
                            VideoSegment segment = new VideoSegment(item);
                            durations += segment.getDuration();
                            list.add(segment);
                            break;
                        case "rest": //休息
                            list.add(new RestSegment(item));
                            break;
                        case "gap": //空隙
                            list.add(new GapSegment(item));
                            break;
                    }
                }
            }
            Log.i("PlayerTrace", "durations : " + durations);
        }
        return list;
    }

    /**
     * A later entry with the same file name overwrites an earlier one; missing keys become empty
     * strings.
     */
    private Map<String, String> parseResourceMd5s(JSONArray array) {
        Map<String, String> map = new HashMap<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null)
                    map.put(item.optString("file"), item.optString("md5"));
            }
        }
        return map;
    }

    public String getBgm() {
        return bgm;
    }

    public String getName() {
        return name;
    }

    public List<Segment> getItems() {
        return items;
    }
}
