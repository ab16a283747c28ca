/*
 * Stores the signed-in user's profile, token, payment and subscription flags in preferences
 * through PrefsHelper, one key per field. Two JSON entry points fill these fields, one from a
 * login response and one from a session response. clear resets the core login fields and calls
 * LessonHistoryStore to drop local lesson history. The boolean queries at the end combine stored
 * values; for example, isPayed means the formal status is 1. Getters cast whatever PrefsHelper
 * returns, so each key must always be written with the type its getter casts to.
 */
package com.seldetec.common.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.seldetec.common.db.LessonHistoryStore;
import com.seldetec.common.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UserSession {
    private static void setCouponUsed(Context context, boolean coupon_used) {
        PrefsHelper.put(context, "USER_COUPON_USED", coupon_used);
    }

    public static boolean isCouponUsed(Context context) {
        // The false default covers a key that was never written. The Boolean cast matches
        // setCouponUsed, which writes a boolean.
        return (Boolean) PrefsHelper.get(context, "USER_COUPON_USED", false);
    }

    private static void setCouponCount(Context context, int coupon_count) {
        PrefsHelper.put(context, "USER_COUPON_COUNT", coupon_count);
    }

    private static void setCoupon(Context context, String coupon) {
        PrefsHelper.put(context, "USER_COUPON", coupon);
    }

    public static String getCoupon(Context context) {
        return (String) PrefsHelper.get(context, "USER_COUPON", "");
    }

    public static int getCouponCount(Context context) {
        return (int) PrefsHelper.get(context, "USER_COUPON_COUNT", 0);
    }

    private static void setFirstName(Context context, String firstName) {
        PrefsHelper.put(context, "USER_FIRST_NAME", firstName);
    }

    public static String getFirstName(Context context) {
        return (String) PrefsHelper.get(context, "USER_FIRST_NAME", "");
    }

    private static void setLastName(Context context, String lastName) {
        PrefsHelper.put(context, "USER_LAST_NAME", lastName);
    }

    public static void setEmail(Context context, String email) {
        // Empty or null emails are ignored, so a login response without "email" keeps the
        // previously stored address.
        if (!TextUtils.isEmpty(email)) {
            PrefsHelper.put(context, "USER_EMAIL", email);
        }
    }

    private static void setFormalStatus(Context context, int formalStatus) {
        PrefsHelper.put(context, "USER_FORMAL_STATUS", formalStatus);
    }

    public static int getFormalStatus(Context context) {
        return (int) PrefsHelper.get(context, "USER_FORMAL_STATUS", 0);
    }

    private static void setExpiresIn(Context context, long timestamp) {
        // Stores a formatted date string rather than the timestamp, using the device's default
        // time zone. The millisecond value 0 formats as "1970/01/01" in a UTC zone.
        String dateString = new SimpleDateFormat("yyyy/MM/dd").format(new Date(timestamp));
        PrefsHelper.put(context, "USER_EXPIRES_IN", dateString);
    }

    public static String getExpiresIn(Context context) {
        return (String) PrefsHelper.get(context, "USER_EXPIRES_IN", "");
    }

    private static void setIcon(Context context, String icon) {
        PrefsHelper.put(context, "USER_ICON", icon);
    }

    public static String getIcon(Context context) {
        return (String) PrefsHelper.get(context, "USER_ICON", "");
    }

    public static void setAccessToken(Context context, String token) {
        PrefsHelper.put(context, "USER_ACCESS_TOKEN", token);
    }

    public static String getAccessToken(Context context) {
        return (String) PrefsHelper.get(context, "USER_ACCESS_TOKEN", "");
    }

    public static void setUserId(Context context, int userId) {
        PrefsHelper.put(context, "USER_ID", userId);
    }

    public static void setPayCount(Context context, int payCount) {
        // Getter and setter share the exact key "USER_PAY_COUNt", so a change to the key must be
        // made in both.
        PrefsHelper.put(context, "USER_PAY_COUNt", payCount);
    }

    public static int getPayCount(Context context) {
        return (int) PrefsHelper.get(context, "USER_PAY_COUNt", 0);
    }

    public static int getUserId(Context context) {
        return (int) PrefsHelper.get(context, "USER_ID", 0);
    }

    public static void setCustomed(Context context, int customed) {
        PrefsHelper.put(context, "USER_CUSTOMED", customed);
    }

    public static boolean isCustomed(Context context) {
        // Stored as an int, and only the value 1 makes this true.
        return (int) PrefsHelper.get(context, "USER_CUSTOMED", 0) == 1;
    }

    /**
     * set experience
     */
    public static void setExperience(Context context, boolean flag) {
        PrefsHelper.put(context, "USER_EXPERIENCE", flag);
    }

    /**
     * is experience
     */
    public static boolean isExperience(Context context) {
        return (boolean) PrefsHelper.get(context, "USER_EXPERIENCE", false);
    }

    public static void setSubscribe(Context context, boolean flag) {
        PrefsHelper.put(context, "USER_SUBSCRIBE", flag);
    }

    public static boolean isSubscribed(Context context) {
        return (boolean) PrefsHelper.get(context, "USER_SUBSCRIBE", false);
    }

    public static void setOrderId(Context context, String orderId) {
        PrefsHelper.put(context, "USER_ORDER_ID", orderId);
    }

    public static String getOrderId(Context context) {
        return (String) PrefsHelper.get(context, "USER_ORDER_ID", "");
    }

    /**
     * Fields missing from the JSON are written as defaults, overwriting earlier values: optString
     * gives "", optInt 0 and optBoolean false. Email is the exception, because setEmail ignores
     * empty values.
     */
    public static void updateFromLoginJson(Context context, JSONObject json) {
        if (json != null && context != null) {
            setFirstName(context, json.optString("fname"));
            setLastName(context, json.optString("lname"));
            setEmail(context, json.optString("email"));
            setIcon(context, json.optString("face"));
            // optLong returns 0 when "over_time" is absent, so the stored expiry becomes the date
            // of timestamp 0.
            setExpiresIn(context, json.optLong("over_time"));
            setFormalStatus(context, json.optInt("formal"));
            setUserId(context, json.optInt("uid"));
            setCouponUsed(context, json.optBoolean("coupon_used"));
            setCouponCount(context, json.optInt("coupon_count"));
            setCoupon(context, json.optString("coupons"));
            setPayCount(context, json.optInt("paytimes"));
            setCustomed(context, json.optInt("custom"));
            setExperience(context, json.optBoolean("is_exper"));
            if (json.has("paytimes")) {
                setPayCount(context, json.optInt("paytimes"));
            }
        }
    }

    /**
     * Updates fewer fields than the login path. Last name, email, coupons and custom state keep
     * their stored values, and pay count changes only when "paytimes" is present.
     */
    public static void updateFromSessionJson(Context context, JSONObject json) {
        if (json != null && context != null) {
            setUserId(context, json.optInt("uid"));
            setFirstName(context, json.optString("userName"));
            setIcon(context, json.optString("userIcon"));
            setAccessToken(context, json.optString("access_token"));
            setFormalStatus(context, json.optInt("formal"));
            setExpiresIn(context, json.optLong("over_time"));
            setExperience(context, json.optBoolean("is_exper"));
            if (json.has("paytimes")) {
                setPayCount(context, json.optInt("paytimes"));
            }
        }
    }

    /**
     * Resets the user id, token, formal status, icon, coupons and experience flag. Names, email,
     * expiry, pay count, custom state, subscription and order id keep their stored values.
     */
    public static void clear(Context context) {
        setUserId(context, 0);
        setAccessToken(context, "");
        setFormalStatus(context, 0);
        setIcon(context, "");
        setCouponCount(context, 0);
        setCouponUsed(context, false);
        setCoupon(context, "");
        setExperience(context, false);
        LessonHistoryStore.clearLocalLessonHistory2();
    }

    public static boolean isLoggedIn(Context context) {
        // Logged in requires a nonzero user id and a non-null token. A null context always gives
        // false.
        return context != null && getUserId(context) != 0
                && getAccessToken(context) != null;
    }

    /**
     * Paid means the formal status is exactly 1, as written from the JSON "formal" field.
     */
    public static boolean isPayed(Context context) {
        return context != null && getFormalStatus(context) == 1;
    }

    public static boolean isCustomedAndLoggedIn(Context context) {
        return context != null && isCustomed(context) && isLoggedIn(context);
    }

    public static boolean isExperienceUnpaid(Context context) {
        // Both unpaid checks hinge on the experience flag: this one needs it set, and
        // isNormalUnpaid needs it cleared.
        return context != null && isExperience(context) && !isPayed(context);
    }

    public static boolean isNormalUnpaid(Context context) {
        return context != null && !isExperience(context) && !isPayed(context);
    }

    public static boolean hasActiveSubscription(Context context) {
        // Reads the flag written by setSubscribe. Neither JSON update writes it.
        return context != null && isSubscribed(context);
    }

}
