/*
 * Base for items scheduled at a start_at offset that also tracks whether each item has been
 * started.
 */
package com.seldetec.up.page.player.model.item;

import java.util.List;

import org.json.JSONObject;

public abstract class TimedItem {

    protected long startAt; //开始时间

    protected boolean started; //是否已经开始

    public TimedItem(JSONObject data) {
        if (data != null)
            startAt = data.optLong("start_at");
    }

    /**
     * Returns 1 once started, 2 if not started but currentPosition has reached startAt, else 0;
     * e.g. an unstarted item with startAt 5000 gives 0 at 4999 and 2 at 5000.
     */
    public int getState(long currentPosition) {
        if (started) //如果已经开始
            return 1;
        if (currentPosition >= this.startAt) //如果还没有开始但是时间已经超了
            return 2;
        return 0; //还没有开始，等着播放
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Clears started on every item so each can be triggered again; a null or empty list is
     * ignored.
     */
    public static void stopAll(List<? extends TimedItem> items) {
        if (items != null && items.size() > 0) {
            for (TimedItem item : items) {
                item.stop();
            }
        }
    }
}
