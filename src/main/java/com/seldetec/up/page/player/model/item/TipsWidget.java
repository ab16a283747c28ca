/*
 * Widget carrying a list of text tips read in order from the tips array, each one trimmed.
 */
package com.seldetec.up.page.player.model.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文字提示
 */
public class TipsWidget extends Widget {

    /**
     * Initialized at declaration so getTips returns an empty list, not null, when data or the tips
     * array is missing.
     */
    protected List<String> tips = new ArrayList<>();

    public TipsWidget(JSONObject data) {
        super(data);
        if (data != null) {
            JSONArray array = data.optJSONArray("tips");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    tips.add(array.optString(i).trim());
                }
            }
        }
    }

    public List<String> getTips() {
        return tips;
    }
}
