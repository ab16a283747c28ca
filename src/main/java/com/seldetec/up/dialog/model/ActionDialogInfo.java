/*
 * Holds the fields of one action dialog read from JSON. The helper shows the dialog only when
 * isComplete finds all eight string fields non-empty.
 */
package com.seldetec.up.dialog.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class ActionDialogInfo {

    public String diaId;
    public String name;
    public String action;
    public String img;
    public String okNormalImg;
    public String okFocusedImg;
    public String cancelNormalImg;
    public String cancelFocusedImg;

    /**
     * optString yields an empty string for a missing key, so absent fields fail isComplete instead
     * of leaving nulls.
     */
    public ActionDialogInfo(JSONObject json) {
        diaId = json.optString("diaId");
        name = json.optString("name");
        action = json.optString("action");
        img = json.optString("img");
        okFocusedImg = json.optString("ok_focused");
        okNormalImg = json.optString("ok_normal");
        cancelFocusedImg = json.optString("cancel_focused");
        cancelNormalImg = json.optString("cancel_normal");
        JSONObject params = json.optJSONObject("params");
        if (params != null) {
        }
    }

    public boolean isComplete() {
        return !TextUtils.isEmpty(diaId)
                && !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(action)
                && !TextUtils.isEmpty(img)
                && !TextUtils.isEmpty(okFocusedImg)
                && !TextUtils.isEmpty(okNormalImg)
                && !TextUtils.isEmpty(cancelFocusedImg)
                && !TextUtils.isEmpty(cancelNormalImg);
    }
}
