/*
 * Holds one HTTP header name and value as a Pair; the getters return an empty string in place of a
 * null or empty part.
 */
package com.seldetec.common.api;

import android.text.TextUtils;
import android.util.Pair;

/**
 * http请求header
 */

public class Header {
    private Pair<String, String> pair;

    public Header(String name, String value) {
        this.pair = new Pair<>(name, value);
    }

    public String getName() {
        return !TextUtils.isEmpty(pair.first) ? pair.first : "";
    }

    public String getValue() {
        return !TextUtils.isEmpty(pair.second) ? pair.second : "";
    }
}
