/*
 * Holds the app's remotely controlled configuration as a lazily created singleton.
 * fetchOnlineConfig first rebuilds the config from the JSON last saved in PrefsHelper, so
 * getConfig has values before the network answers, and then asks the settings endpoint for fresh
 * JSON. A non-empty successful response replaces the in-memory config and is written back to prefs
 * for the next launch. A failed request leaves the cached config untouched, and getConfig falls
 * back to a default AppConfig when nothing was ever loaded.
 */
package com.seldetec.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.lesson.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目在线参数配置
 */
public class OnlineConfigManager {
    /**
     * Created on first getInstance call and kept for the process lifetime.
     */
    private static OnlineConfigManager instance;
    /**
     * Null until a non-empty JSON object has been loaded or getConfig creates the default.
     */
    private AppConfig config;

    private OnlineConfigManager() {}

    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (OnlineConfigManager.class) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Malformed stored JSON is logged and ignored, leaving the current config as it was.
     */
    private void loadLocalConfig(Context context) {
        String strConfig = (String) PrefsHelper.get(context, "KEY_ONLINE_CONFIG", "");
        if (!TextUtils.isEmpty(strConfig)) {
            try {
                JSONObject json = new JSONObject(strConfig);
                updateConfig(json);
            } catch (JSONException e) {
                Log.e("OnlineConfig", e.getMessage());
            }
        }
    }

    public void fetchOnlineConfig(final Context context) {
        if (context == null) {
            return;
        }
        // Runs synchronously before the request so the cached values are available even if the
        // request is slow or fails.
        loadLocalConfig(context);
        ApiClient.getSettings(context, new JsonCallback() {
            // Errors are ignored on purpose of keeping whatever config was already loaded.
            @Override
            public void onError(int code, Throwable t) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                // saveConfig builds the AppConfig again from the same response, so config ends up
                // the same as updateConfig set it.
                if (response != null) {
                    updateConfig(response);
                    saveConfig(context, response);
                }
            }
        });
    }

    private void updateConfig(JSONObject response) {
        // An empty object {} is treated like no data, so it can never wipe an existing config.
        if (response == null || response.length() == 0) {
            return;
        }
        config = new AppConfig(response);
    }

    /**
     * Never returns null; before any load it returns an AppConfig built with the no-argument
     * constructor, which later loads then replace.
     */
    public AppConfig getConfig() {
        if (config == null) {
            config = new AppConfig();
        }
        return config;
    }

    /**
     * Like updateConfig, an empty object is ignored.
     */
    private void saveConfig(Context context, JSONObject response) {
        // The raw JSON string is stored under KEY_ONLINE_CONFIG, the same key loadLocalConfig
        // reads at the next fetch.
        if (context != null && response != null && response.length() > 0) {
            config = new AppConfig(response);
            PrefsHelper.put(context, "KEY_ONLINE_CONFIG", response.toString());
        }
    }
}
