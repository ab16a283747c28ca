/*
 * Rest segment with audio plus a trimmed video reference and image; only the image has a getter.
 */
package com.seldetec.up.page.player.model.segment;

import org.json.JSONObject;

/**
 * 休息
 */
public class RestSegment extends MediaSegment {

    protected String video;

    protected String image;

    public RestSegment(JSONObject data) {
        super(data);
        if (data != null) {
            video = data.optString("video").trim();
            image = data.optString("image").trim();
        }
    }

    public String getImage() {
        return image;
    }
}
