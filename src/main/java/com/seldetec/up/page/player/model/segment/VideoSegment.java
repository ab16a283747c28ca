/*
 * Main exercise segment: a video, its audio clips and a list of overlay widgets, plus action
 * identifiers, a name and a calorie value. releaseAudios extends the parent reset to the widgets,
 * so both the audio and the widgets can fire again when the segment is replayed.
 */
package com.seldetec.up.page.player.model.segment;

import com.seldetec.up.page.player.model.item.TimedItem;
import com.seldetec.up.page.player.model.item.VideoInfo;
import com.seldetec.up.page.player.model.item.Widget;

import java.util.List;

import org.json.JSONObject;

/**
 * 视频片段
 */
public class VideoSegment extends MediaSegment {

    protected String teActionId;

    protected String name;

    protected String actionId;

    protected int calorie;

    protected VideoInfo video;

    protected List<Widget> widgets;

    public VideoSegment(JSONObject data) {
        super(data);
        if (data != null) {
            name = data.optString("name").trim();
            // Unlike name, the two action identifiers are not trimmed.
            actionId = data.optString("action_id");
            calorie = data.optInt("calorie");
            // A missing video object still yields a VideoInfo with a null url and startAt 0, so
            // getVideo is non-null for any non-null segment data.
            video = new VideoInfo(data.optJSONObject("video"));
            widgets = Widget.parseList(data.optJSONArray("widgets"));
            teActionId = data.optString("te_action_id");
        }
    }

    @Override
    public void releaseAudios() {
        // Resets the audio clips first through the parent, then the widgets.
        super.releaseAudios();
        TimedItem.stopAll(widgets);
    }

    public String getTeActionId() {
        return teActionId;
    }

    public String getName() {
        return name;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    public int getCalorie() {
        return calorie;
    }
}
