/*
 * Asks the server whether a named feature switch is on and reports the answer through
 * SwitchCallback. Only a response whose "switch" field is true calls onEnabled; request errors and
 * false or missing values all call onDisabled.
 */
package com.seldetec.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;

import org.json.JSONObject;

/**
 * 开关检测器
 */
public class SwitchChecker {

    /**
     * Exactly one of the two methods runs for each request that is sent.
     */
    public interface SwitchCallback {
        void onEnabled();

        void onDisabled();
    }

    /**
     * A null context, a null callback or an empty id returns without a request, so neither
     * callback method runs.
     */
    public static void checkSwitch(Context context, String switchId, final SwitchCallback callback) {
        if (context == null || callback == null || TextUtils.isEmpty(switchId)) {
            return;
        }
        ApiClient.switchSetting(context, switchId, new JsonCallback() {
            // A failed request is treated as a closed switch.
            @Override
            public void onError(int code, Throwable t) {
                callback.onDisabled();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // optBoolean returns false when the field is missing or not a boolean, so that
                // case calls onDisabled.
                boolean isOpen = response.optBoolean("switch");
                if (isOpen) {
                    callback.onEnabled();
                } else {
                    callback.onDisabled();
                }
            }
        });
    }
}
