/*
 * Parses app-level settings from JSON: a list of CDN URLs plus nested objects for an exit QR code,
 * the exit dialog's image style and the titles of a lazy plan. Each nested class reads its own
 * JSON sub-object and leaves its fields null when that sub-object is absent.
 */
package com.seldetec.common.lesson;

import android.text.TextUtils;

import com.seldetec.common.util.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig {
    public List<String> cdnUrls;
    public QrcodeConfig exitQrcode;
    public ExitDialogStyle promoStyle;
    public LazyPlanConfig lazyPlan;

    /**
     * Gives an empty CDN list and an empty QR config, while promoStyle and lazyPlan stay null.
     */
    public AppConfig() {
        cdnUrls = new ArrayList<>();
        exitQrcode = new QrcodeConfig(null);
    }

    public AppConfig(JSONObject json) {
        // A null JSON leaves every field null, including cdnUrls, unlike the no-argument
        // constructor.
        if (json != null) {
            cdnUrls = new ArrayList<>();
            JSONArray jsonUrls = json.optJSONArray("cdn");
            if (jsonUrls != null) {
                for (int i = 0; i < jsonUrls.length(); i++) {
                    // Empty entries are skipped, so an array of "a", "" and "b" yields two URLs.
                    if (!TextUtils.isEmpty(jsonUrls.optString(i))) {
                        cdnUrls.add(jsonUrls.optString(i));
                    }
                }
            }
            JSONObject jsonQr = json.optJSONObject("exit_qrcode");
            JSONObject jsonStyle = json.optJSONObject("dztest");
            // The nested objects are always created here even when their keys are missing, so
            // callers get non-null objects whose fields may be null.
            exitQrcode = new QrcodeConfig(jsonQr);
            promoStyle = new ExitDialogStyle(jsonStyle);
            JSONObject jsonLazyPlan = json.optJSONObject("lazy_plan");
            lazyPlan = new LazyPlanConfig(jsonLazyPlan);
        }
    }


    public static class ExitDialogStyle {
        public boolean switchOn;
        public String backgroundImg;
        public String refuseImg;
        public String refuseFocusImg;
        public String acceptImg;
        public String acceptFocusImg;
        public String productBannerImg;
        public String finishImg;

        /**
         * Every image field is passed through UrlHelper.toHttps, and switchOn is false when
         * "switch" is missing.
         */
        public ExitDialogStyle(JSONObject json) {
            if (json != null) {
                backgroundImg = UrlHelper.toHttps(json.optString("background_img"));
                refuseImg = UrlHelper.toHttps(json.optString("refuse"));
                refuseFocusImg = UrlHelper.toHttps(json.optString("refuse_focus"));
                acceptImg = UrlHelper.toHttps(json.optString("accept"));
                acceptFocusImg = UrlHelper.toHttps(json.optString("accept_focus"));
                productBannerImg = UrlHelper.toHttps(json.optString("product_banner_img"));
                finishImg = UrlHelper.toHttps(json.optString("finish_img"));
                switchOn = json.optBoolean("switch");
            }
        }
    }

    public static class QrcodeConfig {
        public String img;
        public String content;
        public String title;

        /**
         * Values are stored as read; unlike the dialog style images, img is not passed through
         * toHttps.
         */
        public QrcodeConfig(JSONObject json) {
            if (json != null) {
                img = json.optString("img");
                content = json.optString("content");
                title = json.optString("title");
            }
        }
    }

    public static class LazyPlanConfig {
        public String subjectTitle;
        public String yogaTitle;

        public LazyPlanConfig(JSONObject json) {
            if (json != null) {
                subjectTitle = json.optString("title_subject");
                yogaTitle = json.optString("title_yoga");
            }
        }
    }
}
