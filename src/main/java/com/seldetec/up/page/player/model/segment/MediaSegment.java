/*
 * Segment that also carries an ordered list of Audio clips; subclasses extend releaseAudios to
 * reset their own timed items as well.
 */
package com.seldetec.up.page.player.model.segment;

import android.support.annotation.CallSuper;

import com.seldetec.up.page.player.model.item.Audio;
import com.seldetec.up.page.player.model.item.TimedItem;

import java.util.List;

import org.json.JSONObject;

/**
 * 有音频资源的
 */
public abstract class MediaSegment extends Segment {

    protected List<Audio> audios; //可能有多段音频

    public MediaSegment(JSONObject data) {
        super(data);
        // With a null object audios stays null; with a missing audios array it becomes an empty
        // list.
        if (data != null)
            audios = Audio.parseList(data.optJSONArray("audios"));
    }

    public List<Audio> getAudios() {
        return audios;
    }

    /**
     * 重置音频的开始状态
     */
    @CallSuper
    public void releaseAudios() {
        // Clears the started flag on every clip so the segment's audio can fire again from its
        // start times.
        TimedItem.stopAll(audios);
    }
}
