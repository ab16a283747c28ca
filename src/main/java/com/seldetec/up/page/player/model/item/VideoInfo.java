/*
 * Timed reference to a video url: built from a null object it keeps startAt 0 and a null url;
 * otherwise a missing url becomes an empty string.
 */
package com.seldetec.up.page.player.model.item;

import org.json.JSONObject;

/**
 * 视频相关资源
 */
public class VideoInfo extends TimedItem {

    protected String url;

    public VideoInfo(JSONObject data) {
        super(data);
        if (data != null) {
            url = data.optString("url").trim();
        }
    }

    public String getUrl() {
        return url;
    }
}
