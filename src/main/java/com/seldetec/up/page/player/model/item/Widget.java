/*
 * Base for overlay widgets that appear at a start time for a duration, plus the factory that
 * builds the concrete widget types from a JSON array. parseList keeps array order and chooses a
 * subclass from the exact type string. Null elements and unrecognized types are skipped.
 */
package com.seldetec.up.page.player.model.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 挂件
 */
public abstract class Widget extends TimedItem {

    protected String type; //声韵、文字提示、倒计时

    protected long duration;

    public Widget(JSONObject data) {
        super(data);
        if (data != null) {
            type = data.optString("type").trim();
            duration = data.optLong("duration");
            // A missing, zero or negative duration becomes 1000, so every widget built from a
            // non-null object has a positive duration; e.g. -5 becomes 1000.
            if (duration <= 0)
                duration = 1000; //默认值
        }
    }

    public String getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * A null array yields an empty list.
     */
    public static List<Widget> parseList(JSONArray array) {
        List<Widget> list = new ArrayList<>();
        if (array != null)
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    switch (item.optString("type")) {
                        case "count_number": //声韵
                            list.add(new CountNumberWidget(item));
                            break;
                        case "count_down_time": //倒计时
                            list.add(new CountDownWidget(item));
                            break;
                        case "text": //文字提示
                            list.add(new TipsWidget(item));
                            break;
                        case "count_down_time_center": //倒计时，悬浮在中部
                            list.add(new CountDownCenterWidget(item));
                            break;
                    }
                }
            }
        return list;
    }
}
