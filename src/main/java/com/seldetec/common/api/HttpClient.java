/*
 * Wraps one OkHttpClient for asynchronous GET, POST and download calls whose results go to an
 * ApiCallback or FileCallback. initClient must run before get, post2 or request, which otherwise
 * throw IllegalStateException. It adds a User-Agent interceptor, then a retry interceptor,
 * 20-second timeouts and an optional disk cache. Each request is built from a URL, an optional
 * body and extra headers, then enqueued with the callback itself as OkHttp's Callback. Hosts added
 * through addRetryHosts go into a static list that RetryInterceptor consults to send such requests
 * only once.
 */
package com.seldetec.common.api;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.seldetec.common.http.callback.ApiCallback;
import com.seldetec.common.http.callback.FileCallback;

public class HttpClient {

    private OkHttpClient client;
    /**
     * Static, so hosts added through any instance affect the RetryInterceptor of every client.
     */
    static List<String> retryHosts = new ArrayList<>();
    /**
     * Shared no-op callback for callers that ignore the result; onResponse only closes the
     * response, so none of the post methods is ever reached.
     */
    public static ApiCallback emptyCallback = new ApiCallback() {
        @Override
        public void onError(int errorCode, Throwable throwable) {

        }

        @Override
        public void onSuccess(Object o) {

        }

        @Override
        public void onResponse(Call call, Response response) {
            response.close();
        }
    };

    HttpClient() {
    }

    void initClient(@Nullable File cacheDir) {
        // Only the first call builds the client; later calls are ignored, even when they pass a
        // different cacheDir.
        if (client == null) {
            // Interceptors run in the order added, so the User-Agent is already set when
            // RetryInterceptor starts its attempts, and every repeated request carries it.
            OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                    .addInterceptor(new HeaderInterceptor("dailyup"))
                    .addInterceptor(new RetryInterceptor())
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);
            if (cacheDir != null) {
                // 设置50M的缓存
                okBuilder.cache(new Cache(cacheDir, 50 * 1024 * 1024));
            }
            client = okBuilder.build();
        }
    }

    void addRetryHosts(List<String> hosts) {
        if (hosts != null) {
            // Duplicates are kept, which does not change the contains check in RetryInterceptor.
            retryHosts.addAll(hosts);
        }
    }

    /**
     * 异步发送一个 GET 请求,结果将在回调方法中处理
     *
     * @param url      URL
     * @param headers  headers
     * @param callback 回调监听
     */
    public void get(HttpUrl url, Header[] headers, @NonNull ApiCallback callback) {
        // The initialization check comes before the null-URL check, so an uninitialized client
        // throws even when the URL is null.
        checkInitialized();
        if (url == null) {
            // This error goes straight to onError on the caller's thread rather than through
            // postError, so it does not move to the main thread.
            callback.onError(404, new RuntimeException("Url is empty"));
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        request = withHeaders(request, headers);
        // enqueue returns at once; the callback's onResponse or onFailure runs later on an OkHttp
        // worker thread.
        client.newCall(request).enqueue(callback);
    }

    /**
     * 异步发送一个 POST 请求,结果将在回调方法中处理
     *
     * @param url       URL
     * @param headers   headers
     * @param jsonBody  请求体
     * @param callback 回调监听
     */
    public void post2(HttpUrl url, RequestBody jsonBody, Header[] headers, @NonNull ApiCallback callback) {
        checkInitialized();
        if (url == null) {
            callback.onError(404, new RuntimeException("Url is empty"));
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        // A null jsonBody leaves the builder's default GET method, so the call then goes out as a
        // GET.
        request = withBody(request, jsonBody);
        request = withHeaders(request, headers);
        client.newCall(request).enqueue(callback);
    }

    private Request withBody(@Nullable Request request, @Nullable RequestBody jsonBody) {
        if (request == null || jsonBody == null) {
            return request;
        }
        return request.newBuilder().post(jsonBody).build();
    }

    /**
     * addHeader appends, so repeated names become several values. A User-Agent passed here is
     * later replaced by HeaderInterceptor, because it uses header(), which overrides.
     */
    private Request withHeaders(Request request, Header[] headers) {
        if (request != null && headers != null && headers.length > 0) {
            Request.Builder builder = request.newBuilder();
            for (Header h : headers) {
                builder.addHeader(h.getName(), h.getValue());
            }
            request = builder.build();
        }
        return request;
    }

    /**
     * Returns the Call so the caller can cancel the download, and FileCallback reports nothing for
     * a cancelled call. Returns null when the URL is null, after the error callback has run.
     */
    Call request(HttpUrl url, @NonNull FileCallback callback) {
        checkInitialized();
        if (url == null) {
            callback.onError(404, new RuntimeException("Url is empty"));
            return null;
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    private void checkInitialized() {
        if (client == null) {
            throw new IllegalStateException("OkHttpClient not initialized");
        }
    }

    /**
     * 构建get请求的url地址
     */
    public static String buildUrl(String url, Map<String, String> param) {
        // Only spaces are escaped in url; keys and values from param are percent-encoded.
        String cacheKey = url;
        if (cacheKey != null) {
            cacheKey = cacheKey.replace(" ", "%20");
        } else {
            return null;
        }
        if (param != null) {
            cacheKey += (cacheKey.contains("?") ? "&" : "?") + toQueryString(param);
        }
        return cacheKey;
    }

    private static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        boolean firstFlag = true;
        // Pairs follow the map's iteration order and are joined by "&", with none in front of the
        // first pair.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (firstFlag) {
                firstFlag = false;
            } else {
                sb.append("&");
            }
            sb.append(Uri.encode(param.getKey()));
            sb.append("=");
            sb.append(Uri.encode(param.getValue()));
        }
        return sb.toString().trim();
    }


    private static class HeaderInterceptor implements Interceptor {
        private String userAgent;

        HeaderInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            // header() replaces any User-Agent already on the request instead of adding a second
            // one.
            Request request = original.newBuilder().header("User-Agent", userAgent).build();
            return chain.proceed(request);
        }
    }

    /**
     * 重试方案: 最多尝试3次; retryHosts 中的主机只请求一次, 直接返回结果
     */
    private static class RetryInterceptor implements Interceptor {
        private static int maxRetries = 3;

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = null;
            boolean responseOK = false;
            int tryCount = 0;
            // Trace with maxRetries 3: a non-2xx response from attempt 0 or 1 is closed and the
            // request is sent again. Attempt 2 is not closed and is returned as it is. A
            // successful response ends the loop at once.
            while (!responseOK && tryCount < maxRetries) {
                if (tryCount != 0) {
                    Log.d("gemini", "retry request, url = " + request.url());
                }
                try {
                    // A response that does not succeed is closed before the next attempt; the last
                    // one is returned to the caller even if it failed.
                    response = chain.proceed(request);
                    // When the host is in retryHosts, the first response is returned whether it
                    // succeeded or not, and no further attempt is made.
                    if (shouldRetry(request)) {
                        return response;
                    }
                    responseOK = response.isSuccessful();
                    if (!responseOK && tryCount < maxRetries - 1) {
                        response.close();
                    }
                } catch (Exception e) {
                    // Exceptions from attempts 0 and 1 are swallowed and the loop tries again. On
                    // attempt 2 only the message survives, wrapped in a new IOException.
                    if (tryCount == maxRetries - 1) {
                        //最后一次尝试失败，那么抛出异常
                        throw new IOException(e.getMessage());
                    }
                }
                tryCount++;
            }
            return response;
        }

        /**
         * Compares HttpUrl.host(), which is lowercase and has no port, against the entries by
         * exact string equality, so only entries in that form can match.
         */
        private boolean shouldRetry(Request request) {
            if (request != null) {
                String host = request.url().host();
                return retryHosts.contains(host);
            }
            return false;
        }
    }
}
