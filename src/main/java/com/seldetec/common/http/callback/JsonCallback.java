/*
 * Reads a successful response body as a JSON object and posts it to the main thread, choosing what
 * to post by its "status" field.
 */
package com.seldetec.common.http.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class JsonCallback extends ApiCallback<JSONObject> {

    /**
     * onResponse运行在IO线程
     * @param call call
     * @param response response
     */
    @Override
    public final void onResponse(Call call, final Response response) {
        if (!call.isCanceled()) {
            if (response == null) {
                postError(404, new IOException("empty response"));
                return;
            }
            if (!response.isSuccessful()) {
                postError(response.code(), new IOException("unexpected response code"));
                return;
            }
            try {
                String res = response.body().string();
                JSONObject json = new JSONObject(res);
                // A missing or non-numeric status reads as -1. For {"status":0,"data":{"id":1}},
                // onSuccess gets {"id":1}, or null when data is absent or not an object. For any
                // other status, such as {"status":3}, onSuccess gets the whole object, so callers
                // must check status themselves.
                int code = json.optInt("status", -1);
                switch (code) {
                    case 0:
                        // 成功
                        postSuccess(json.optJSONObject("data"));
                        break;
                    default:
                        // 失败
                        postSuccess(json);
                        break;
                }
            } catch (Exception e) {
                // A body that cannot be read or is not a JSON object is reported with the HTTP
                // code, which is 2xx at this point.
                postError(response.code(), e);
            }
        }
    }
}
