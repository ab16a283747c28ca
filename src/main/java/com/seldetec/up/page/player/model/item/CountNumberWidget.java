/*
 * Widget holding a trimmed title and a count_rhythm array of long values copied in order. Without
 * that array countRhythm stays null rather than empty, so callers of getCountRhythm must handle
 * null; elements that cannot be read as numbers become 0.
 */
package com.seldetec.up.page.player.model.item;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数数
 */
public class CountNumberWidget extends Widget {

    protected String title;

    protected Long[] countRhythm;

    public CountNumberWidget(JSONObject data) {
        super(data);
        if (data != null) {
            title = data.optString("title").trim();

            JSONArray array = data.optJSONArray("count_rhythm");
            if (array != null) {
                countRhythm = new Long[array.length()];
                for (int i = 0; i < countRhythm.length; i++)
                    countRhythm[i] = array.optLong(i);
            }
        }
    }

    public Long[] getCountRhythm() {
        return countRhythm;
    }
}
