/*
 * Transition between actions with audio, a title, a subtitle and a count_down value; missing
 * strings become empty and a missing count_down becomes 0.
 */
package com.seldetec.up.page.player.model.segment;

import org.json.JSONObject;

/**
 * 动作之间过渡
 */
public class TransitionSegment extends MediaSegment {

    protected String title;

    protected String subTitle;

    protected int countDown; //倒数读秒

    public TransitionSegment(JSONObject data) {
        super(data);
        if (data != null) {
            title = data.optString("title").trim();
            subTitle = data.optString("sub_title").trim();
            countDown = data.optInt("count_down");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getCountDown() {
        return countDown;
    }
}
