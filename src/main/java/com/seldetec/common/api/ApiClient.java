/*
 * Static HTTP entry point. configure builds a single HttpClient and stores host, scheme and port;
 * init records channel, version code and flavor. The endpoint helpers pass through get or
 * postJson, which build the URL from scheme, host, optional port and endpoint path. The c, v and f
 * common query parameters are merged in without overriding caller values, and deviceid, Accept and
 * bearer Authorization headers are read from the Context. Requests made before configure throw
 * IllegalStateException from checkInitialized.
 */
package com.seldetec.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.http.callback.ApiCallback;
import com.seldetec.common.http.callback.FileCallback;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.util.ChannelUtils;
import com.seldetec.common.util.DeviceIdUtils;
import com.seldetec.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据请求客户端，单例实现，使用前调用
 * <code>ApiClient.configure()</code>。
 */

public class ApiClient {

    private static String host; // 服务主机名
    private static String scheme; // 协议
    private static HttpClient client;

    /**
     * Zero or below leaves the scheme's default port in built URLs.
     */
    private static int port;

    /**
     * versionCode and channel stay null until init runs.
     */
    public static String versionCode;
    public static String channel;

    // 应用 flavor
    public static String flavor;

    /**
     * 设置flavor
     *
     * @param flavor flavor for Config usage.
     */
    public static void init(Context context, String flavor) {
        // A null context leaves channel, versionCode and flavor unchanged.
        if (context == null) {
            return;
        }

        ApiClient.flavor = flavor;
        channel = ChannelUtils.getChannel(context);
        versionCode = String.valueOf(FileUtils.getVersionCode(context));
    }

    // 添加公共参数
    public static Map<String, String> addCommonParams(Map<String, String> params) {
        // Fills in c, v and f only where absent, so the caller's value wins: {v=12} keeps v=12 and
        // gains c and f. The given map is modified and returned, or a new HashMap is returned when
        // it is null.
        if (params == null) {
            params = new HashMap<>();
        }
        if (!params.containsKey("c")) {
            params.put("c", channel);
        }
        if (!params.containsKey("v")) {
            params.put("v", versionCode);
        }
        if (!params.containsKey("f")) {
            params.put("f", flavor);
        }
        return params;
    }

    public static HttpUrl appendCommonParams(HttpUrl url) {
        // The common parameters are appended to the URL's existing query; addQueryParameter adds
        // rather than replaces, so a name already present appears twice.
        Map<String, String> params = addCommonParams(null);
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * 检查APIClient是否已经初始化
     */
    public static void checkInitialized() {
        if (client == null) {
            throw new IllegalStateException("APIClient not initialized");
        }
    }

    /**
     * Configure API client
     *
     * @param config Config of client
     */
    public static void configure(ApiConfig config) {
        // 避免重复初始化
        if (client != null) {
            return;
        }

        // Hosts from addExtraHost are passed to the client as retry hosts; a null or empty list
        // adds none.
        client = new HttpClient();

        if (config.extraHosts != null && !config.extraHosts.isEmpty()) {
            client.addRetryHosts(config.extraHosts);
        }

        host = config.host;
        scheme = config.scheme;
        port = config.port;
        // Scheme and host are required; port and cacheDir may be left unset.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
            throw new IllegalStateException("API Uri not initialized");
        }

        // Init http client
        client.initClient(config.cacheDir);
    }

    public static Header[] buildHeaders(Context context) {
        // Always three headers. The token is read on every call, so a new login changes
        // Authorization on the next request; a null token becomes the text "Bearer null" through
        // string concatenation.
        Header[] headers = new Header[3];
        headers[0] = new Header("deviceid", DeviceIdUtils.getDeviceId(context));
        headers[1] = new Header("Accept", "application/json");
        headers[2] = new Header("Authorization", "Bearer " + UserSession.getAccessToken(context));
        return headers;
    }

    public static void get(String host, String scheme, String endpoint, Map<String, String> params,
                           Header[] headers, @NonNull ApiCallback callback) {
        checkInitialized();
        client.get(buildUrl(host, scheme, endpoint, params), headers, callback);
    }

    public static void get(HttpUrl url, Header[] headers, @NonNull ApiCallback callback) {
        checkInitialized();
        // This path bypasses buildUrl, so the common parameters are added here.
        url = appendCommonParams(url);
        client.get(url, headers, callback);
    }

    /**
     * Uses the configured host and scheme plus buildHeaders; most endpoint helpers go through this
     * overload.
     */
    public static void get(Context context, String endpoint, Map<String, String> params,
                           @NonNull ApiCallback callback) {
        get(host, scheme, endpoint, params,
                buildHeaders(context), callback);
    }

    public static void postJson(String host, String scheme, String endpoint, String json,
                                Header[] headers, @NonNull ApiCallback callback) {
        checkInitialized();
        // The JSON string is sent as the body with type text/json; only the common parameters go
        // into the URL.
        RequestBody requestBody = RequestBody.create(MediaType
                .parse("text/json;charset=utf-8"), json);
        client.post2(buildUrl(host, scheme, endpoint, null),
                requestBody, headers, callback);
    }

    public static void postJson(Context context, String endpoint, String json, @NonNull ApiCallback callback) {
        postJson(host, scheme, endpoint, json,
                buildHeaders(context), callback);
    }

    /**
     * 根据请求url,新建call
     *
     * @param url      url
     * @param callback 请求回调
     * @return Call 请求的call
     */
    public static Call enqueueCall(String url, FileCallback callback) {
        checkInitialized();
        // HttpUrl.parse returns null for a malformed string; the returned Call lets the caller
        // cancel the transfer.
        return client.request(HttpUrl.parse(url), callback);
    }

    /**
     * Example: scheme https, host h, port 0, endpoint api/user and params {uid=5} produce path
     * segments api and user. The query holds uid, c, v and f, in HashMap iteration order.
     */
    @SuppressWarnings("ConstantConditions")
    private static HttpUrl buildUrl(String host, String scheme, String endpoint,
                                    @Nullable Map<String, String> params) {
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .host(host)
                .scheme(scheme);
        if (port > 0) {
            builder.port(port);
        }
        // addPathSegments splits on slashes, so api/setting/x/switch becomes four path segments
        // rather than one encoded segment.
        builder.addPathSegments(endpoint);

        params = addCommonParams(params);

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build();
    }

    public static void checkUpdate(Context context, JsonCallback callback) {
        checkInitialized();
        // This explicit v survives because addCommonParams never overwrites a key that is already
        // present.
        int version = FileUtils.getVersionCode(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("v", String.valueOf(version));
        get(context, "api/update/info", params, callback);
    }


    public static String getHost() {
        return host;
    }

    public static String getScheme() {
        return scheme;
    }

    public static void getUser(Context context, String inviteCode, ApiCallback callback) {
        checkInitialized();
        HashMap<String, String> params = new HashMap<>();
        // The invite code is sent under uid in place of the session user id.
        params.put("uid", inviteCode);
        get(context, "api/user", params, callback);
    }

    public static void getSettings(Context context, ApiCallback callback) {
        checkInitialized();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        get(context, "api/setting/init", params, callback);
    }

    public static void switchSetting(Context context, String settingName, ApiCallback callback) {
        checkInitialized();
        HashMap<String, String> params = new HashMap<>();
        // settingName is placed inside the path, and any slash in it creates extra segments.
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        get(context, "api/setting/" + settingName + "/switch", params, callback);
    }

    public static void getClassMore(Context context, ApiCallback callback) {
        // Only the common parameters are sent with this request.
        checkInitialized();
        get(context, "api/lesson/classmore", (Map<String, String>)null, callback);
    }
    public static void cleanDzUser(Context context, JsonCallback jsonCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        get(context, "api/user/dzclean", params, jsonCallback);
    }

    public static void getUserInfo(Context context, HashMap<String, String> params, JsonCallback jsonCallback) {
        checkInitialized();
        // uid is written into the caller's map in place, so params must be non-null and mutable,
        // and the caller sees the added key.
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        get(context, "api/user/info", params, jsonCallback);
    }

    public static void sendSmsCode(Context context, String phone, String type, JsonCallback callback) {
        checkInitialized();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", type);
        get(context, "api/user/sendsms", params, callback);
    }

    public static void bindPhone(Context context, String phone, String code, JsonCallback callback) {
        checkInitialized();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        params.put("phone", phone);
        params.put("code", code);
        get(context, "api/user/bindphone", params, callback);
    }

    public static void getDingzhi(Context context, JsonCallback callback) {
        checkInitialized();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        get(context, "api/lesson/dingzhi", params, callback);
    }

    public static void addHistory(Context context, String lessonId, int lessonMode, int progress, JsonCallback callback) {
        checkInitialized();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        params.put("lesson_id", lessonId);
        params.put("mode", String.valueOf(lessonMode));
        params.put("progress", String.valueOf(progress));
        try {
            // Every value is sent as the string given, such as {"uid":"5","mode":"1"}.
            JSONObject paramsObject = new JSONObject();
            for (Map.Entry<String, String> param : params.entrySet()) {
                paramsObject.put(param.getKey(), param.getValue());
            }
            // Same fields as the query helpers but sent as a JSON body; only c, v and f go into
            // the URL.
            postJson(context, "api/sync/addhistory", paramsObject.toString(), callback);
        } catch (JSONException e) {
            // A JSON failure is reported through the callback with code 400 instead of being
            // thrown.
            callback.onError(400, e);
        }
    }

    public static void getHistory(Context context, JsonCallback jsonCallback) {
        checkInitialized();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        get(context, "api/sync/gethistory", params, jsonCallback);
    }

    public static void cleanHistory(Context context, JsonCallback callback) {
        checkInitialized();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        get(context, "api/sync/history/clean", params, callback);
    }

    public static void getWechatUser(Context context, JsonCallback callback) {
        checkInitialized();
        HashMap<String, String> params = new HashMap<>();
        // Identifies the caller by device id rather than by user id.
        params.put("deviceid", DeviceIdUtils.getDeviceId(context));
        get(context, "api/wechat/user", params, callback);
    }

    public static void getHighProduct(Context context, JsonCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", DeviceIdUtils.getDeviceId(context));
        params.put("uid", String.valueOf(UserSession.getUserId(context)));
        // c is given explicitly here, so addCommonParams leaves it as set.
        params.put("c", ChannelUtils.getChannel(context));
        get(context, "api/pay/highproduct", params, callback);
    }

    /**
     * Settings read once by the first configure call. extraHosts stays null until addExtraHost is
     * called, and configure treats null and empty the same way.
     */
    public static class ApiConfig {

        private String host;

        private String scheme;

        /**
         * Left at 0, it adds no explicit port to built URLs.
         */
        private int port;

        private File cacheDir;

        private List<String> extraHosts;

        public void setHost(String host) {
            this.host = host;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
        }

        public void addExtraHost(String extraHost) {
            // The list is created on the first add; duplicate hosts are kept.
            if (extraHosts == null) {
                extraHosts = new ArrayList<>();
            }
            this.extraHosts.add(extraHost);
        }
    }
}
