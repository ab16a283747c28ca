package com.seldetec.common.page;

import org.json.JSONObject;

/**
 * What a login page is told by the login it hosts: the signed-in user, and the events and page
 * views to record.
 */
public interface LoginResultListener {
    void onLoginResult(JSONObject result);

    /**
     * Event parameters come as one string, not as a map.
     */
    void onTrackEvent(String event, String params);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);
}
