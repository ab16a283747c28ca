/*
 * An audio clip with a start time, name and url, built from JSON or directly. parseList converts a
 * JSON array in order and includes null elements, each of which becomes an Audio with null name
 * and url.
 */
package com.seldetec.up.page.player.model.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Audio extends TimedItem {

    protected String name;

    protected String url;

    public Audio(JSONObject data) {
        super(data);
        if (data != null) {
            name = data.optString("name").trim();
            url = data.optString("url").trim();
        }
    }

    /**
     * Passing null to the parent leaves startAt at 0, so getState reports the clip as due at any
     * non-negative position.
     */
    public Audio(String name, String url) {
        super(null);
        this.name = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A null array gives an empty list.
     */
    public static List<Audio> parseList(JSONArray array) {
        List<Audio> list = new ArrayList<>();
        if (array != null)
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                list.add(new Audio(item));
            }
        return list;
    }
}
