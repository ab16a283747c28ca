/*
 * Reads the user's id, access token and formal status from preferences, and derives the login and
 * formal checks from them.
 */
package com.seldetec.up.common.user;

import android.content.Context;

import com.seldetec.common.util.PrefsHelper;

public class UserPrefs {

    public static int getFormalStatus(Context context) {
        return (int) PrefsHelper.get(context, "USER_FORMAL_STATUS", 0);
    }

    public static String getAccessToken(Context context) {
        return (String) PrefsHelper.get(context, "USER_ACCESS_TOKEN", "");
    }

    public static int getUserId(Context context) {
        return (int) PrefsHelper.get(context, "USER_ID", 0);
    }

    public static boolean isLoggedIn(Context context) {
        // Requires a non-null context and a user id other than the default 0.
        return (context != null && getUserId(context) != 0 && getAccessToken(context) != null);
    }

    public static boolean isFormal(Context context) {
        // Only status 1 counts; an unset status reads as 0.
        return (getFormalStatus(context) == 1);
    }

}
