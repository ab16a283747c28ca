/*
 * Abstract base for analytics back ends: a subclass supplies sendEvent and may override the empty
 * lifecycle hooks. The shared report methods pack their fields into a string map, turn it into a
 * URL through HttpClient.buildUrl, and send a GET through ApiClient with HttpClient.emptyCallback.
 * The two lesson error reports call sendEvent first, then send the request, then pass the map to
 * the optional ErrorListener. The download report skips sendEvent, and the progress report only
 * sends the request. Every URL comes from buildUrl, which picks a builder from the static
 * useAltHost flag.
 */
package com.seldetec.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.api.HttpClient;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public abstract class BaseAnalytics {
    private static boolean useAltHost = false;
    protected String userId = "unknown";
    /**
     * Stays null until setErrorListener is called; while it is null, error maps go only to the
     * HTTP endpoint.
     */
    private ErrorListener errorListener;

    protected abstract void sendEvent(String eventName, String data);

    public void onInit(Context context, SessionInfo session) {
    }

    /**
     * The default is null, so callers must allow for a back end that registers no lifecycle
     * callbacks.
     */
    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return null;
    }

    public void onActivityVisible(Activity activity) {
    }

    /**
     * Returns a mutable Map.Entry; the int overload below stores the decimal string instead, so 3
     * becomes "3".
     */
    public static Map.Entry<String, String> makeEntry(String key, String value) {
        return new AbstractMap.SimpleEntry<>(key, value);
    }

    public static Map.Entry<String, String> makeEntry(String key, int value) {
        return new AbstractMap.SimpleEntry<>(key, String.valueOf(value));
    }

    /**
     * The event payload is only the action id, while the full map with error, device id, time and
     * uid goes to the error/lesson endpoint and to the listener; uid comes from the parameter, not
     * from the field.
     */
    public void reportLessonActionError(String userId, String actionId, String error, String deviceId, String currentTime) {
        Map<String, String> data = new HashMap<>();
        data.put("action_id", actionId);
        data.put("error", error);
        data.put("deviceId", deviceId);
        data.put("currentTime", currentTime);
        data.put("uid", userId);

        sendEvent("action_player_error", actionId);
        ApiClient.get(buildUrl("error/lesson", data), null, HttpClient.emptyCallback);
        reportError(new Throwable("lesson_action_play_error"), data);
    }

    /**
     * Follows the same order as reportLessonActionError and uses the same endpoint, but it is
     * keyed by lesson_id and the thrown marker is lesson_play_error.
     */
    public void reportLessonPlayError(String userId, String lessonId, String error, String deviceId, String currentTime) {
        Map<String, String> data = new HashMap<>();
        data.put("lesson_id", lessonId);
        data.put("error", error);
        data.put("deviceId", deviceId);
        data.put("currentTime", currentTime);
        data.put("uid", userId);

        sendEvent("player_play_error", lessonId);
        ApiClient.get(buildUrl("error/lesson", data), null, HttpClient.emptyCallback);
        reportError(new Throwable("lesson_play_error"), data);
    }

    /**
     * An interval of 0 or below adds no interval key; throwable must be non-null because its
     * message is read, and the same throwable is handed to the listener.
     */
    public void reportDownloadFailure(int userId, String downloadFileUri, String md5, long interval, Throwable throwable) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", String.valueOf(userId));
        data.put("downloadFileUri", downloadFileUri);
        data.put("md5", md5);
        if (interval > 0) {
            data.put("interval", String.valueOf(interval));
        }
        data.put("msg", throwable.getMessage());

        ApiClient.get(buildUrl("download/failure", data), null, HttpClient.emptyCallback);
        reportError(throwable, data);
    }

    /**
     * Both builders return what HttpUrl.parse gives, which is null for a string it cannot parse.
     */
    private static HttpUrl buildUrl(String path, @Nullable Map<String, String> parameters) {
        if (useAltHost) {
            return buildAltUrl(path, parameters);
        }
        return buildDefaultUrl(path, parameters);
    }

    private static HttpUrl buildAltUrl(String path, @Nullable Map<String, String> parameters) {
        String url = HttpClient.buildUrl("https://service.example/" + path, parameters);
        return HttpUrl.parse(url);
    }

    public static HttpUrl buildDefaultUrl(String path, @Nullable Map<String, String> parameters) {
        String url = HttpClient.buildUrl("https://service.example/" + path, parameters);
        return HttpUrl.parse(url);
    }

    /**
     * Reads the device id and the session's user id at call time and stores the duration as ldt
     * and the player version as ds; unlike the error reports, it neither fires sendEvent nor calls
     * the listener.
     */
    public void reportLessonProgress(Context context, String lessonId, int mode, long durationSec, String playerVer) {
        Map<String, String> data = new HashMap<>();
        data.put("lesson_id", lessonId);
        data.put("mode", String.valueOf(mode));
        data.put("ldt", String.valueOf(durationSec));
        data.put("ds", playerVer);
        // Empty until the privacy notice has been shown, because getDeviceId returns "" before
        // then.
        data.put("deviceId", DeviceIdUtils.getDeviceId(context));
        data.put("uid", String.valueOf(UserSession.getUserId(context)));

        ApiClient.get(buildUrl("lesson", data), null, HttpClient.emptyCallback);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface SessionListener {
        void onSession(SessionInfo session);
    }

    /**
     * Plain holder with public fields and no checks, handed to onInit and to
     * SessionListener.onSession.
     */
    public static class SessionInfo {
        public int state;
        public long positionMs;
        public long durationMs;
        public int price;
    }

    public interface ErrorListener {
        void onError(Throwable error, Map<String, String> data);
    }

    /**
     * Does nothing when no listener is set, so the report methods can call it every time.
     */
    public void reportError(Throwable error, Map<String, String> data) {
        if (errorListener != null) {
            errorListener.onError(error, data);
        }
    }
}
