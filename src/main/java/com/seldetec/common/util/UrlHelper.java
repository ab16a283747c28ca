/*
 * Upgrades plain http URLs to https and turns null or empty input into "".
 */
package com.seldetec.common.util;

import android.text.TextUtils;

public class UrlHelper {

    public static String toHttps(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http:")) {
            url = "https:" + url.substring("http:".length());
        }
        return url;
    }
}
