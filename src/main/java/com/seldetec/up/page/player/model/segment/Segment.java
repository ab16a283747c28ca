/*
 * Base for plan segments: a trimmed type and a duration read from JSON.
 */
package com.seldetec.up.page.player.model.segment;

import org.json.JSONObject;

public abstract class Segment {

    protected String type;

    protected long duration;

    public Segment(JSONObject data) {
        if (data != null) {
            type = data.optString("type").trim();
            duration = data.optLong("duration");
            // A zero, negative or missing duration becomes 1000; a null object leaves type null
            // and duration 0.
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
}
