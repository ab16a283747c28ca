/*
 * Copies each entry of the caller's map into a new HashMap and returns at once when the map or the
 * context is null. An empty map yields an empty copy.
 */
package com.seldetec.common.analytics;

import android.content.Context;

import com.seldetec.common.http.callback.ApiCallback;

import java.util.HashMap;
import java.util.Map;

public class ParamUploader {

    static void upload(Context context, HashMap<String, String> data, ApiCallback callBack) {
        if (data == null || context == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        if (data.size() > 0) {
            for (HashMap.Entry<String, String> entry : data.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
