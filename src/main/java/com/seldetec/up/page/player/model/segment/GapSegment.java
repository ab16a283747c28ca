/*
 * Segment with no content beyond the shared type and duration, built from the gap type.
 */
package com.seldetec.up.page.player.model.segment;

import org.json.JSONObject;

/**
 * 空隙
 */
public class GapSegment extends Segment {

    public GapSegment(JSONObject data) {
        super(data);
    }
}
