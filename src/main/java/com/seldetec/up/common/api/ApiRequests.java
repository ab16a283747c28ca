/*
 * Static wrappers that build query maps and pass each request to ApiClient, after init has run its
 * client check. Most requests add the signed-in user's id from UserSession as "uid". Results reach
 * the caller only through the given callback: every method returns void except enqueueRequest,
 * which hands back the OkHttp Call.
 */
package com.seldetec.up.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.ApiCallback;
import com.seldetec.common.http.callback.FileCallback;
import com.seldetec.common.http.callback.JsonCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ApiRequests {
    /**
     * Every public method calls this first, so the client check runs before any params are built
     * or a request is sent.
     */
    protected static void init() {
        ApiClient.checkInitialized();
    }

    public static void fetchLessonHome(Context context, JsonCallback callback) {
        init();
        final Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        ApiClient.get(context, "api/lesson/home", params, callback);
    }

    public static void fetchLessonDetail(Context context, String uid, String id, String source, JsonCallback callback) {
        init();
        final Map<String, String> params = new HashMap<>();
        params.put("lesson_id", uid);
        params.put("id", uid);
        params.put("uid", id);
        // open_from is sent only when source is non-null and non-empty; null or "" leaves the key
        // out entirely.
        if (!TextUtils.isEmpty(source)) {
            params.put("open_from", source);
        }
        ApiClient.get(context, "api/lesson/detail", params, callback);
    }

    /**
     * Takes a full URL rather than an API path and returns the OkHttp Call, which the caller can
     * keep and cancel.
     */
    public static Call enqueueRequest(String url, FileCallback callback) {
        init();
        return ApiClient.enqueueCall(url, callback);
    }

    public static void fetchScreenSettings(Context context, JsonCallback callback) {
        init();
        // No query params here: null is passed where the other requests pass a map.
        ApiClient.get(context, "api/set/screen", null, callback);
    }

    public static void fetchPrompt(Context context, ApiCallback callback) {
        init();
        final Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        ApiClient.get(context, "api/set/prompt", params, callback);
    }

    public static void fetchLottery(Context context, ApiCallback callback) {
        init();
        final Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        ApiClient.get(context, "api/lottery", params, callback);
    }

    public static void fetchLotteryTicket(Context context, ApiCallback callback) {
        init();
        final Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        ApiClient.get(context, "api/lottery/ticket", params, callback);
    }

    public static void fetchTopicLessons(Context context, int uid, JsonCallback callback) {
        init();
        final Map<String, String> params = new HashMap<>();
        // The int argument goes out as the string value of "class_id" (7 becomes "7"), alongside
        // the session user id.
        params.put("class_id", String.valueOf(uid));
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        ApiClient.get(context, "api/lesson/zhuanti", params, callback);
    }
}
