/*
 * Widget that reads a countdown number and a trimmed title on top of the shared start time and
 * duration; a missing count becomes 0 and a missing title an empty string.
 */
package com.seldetec.up.page.player.model.item;

import org.json.JSONObject;

/**
 * 倒计时
 */
public class CountDownWidget extends Widget {

    protected int count; //倒计时数字

    protected String title;

    public CountDownWidget(JSONObject data) {
        super(data);
        if (data != null) {
            count = data.optInt("count");
            title = data.optString("title").trim();
        }
    }

    public int getCount() {
        return count;
    }
}
