package com.seldetec.common.navigation;

import android.app.Activity;
import android.content.Context;

import com.spinytech.macore.b.b_2;
import com.spinytech.macore.router.d;

/**
 * Each method asks the router for a provider/action pair and returns true only when the result's
 * b() equals 0.
 */
public class NavigationRouter {


    // ===================== provider_main ===========================
    public static boolean canOpenMain(Context ctx) {
        // The router call is outside the try block, so an exception it throws reaches the caller;
        // canOpenUpdate and canOpenUpgradePay catch it as well.
        d response = b_2.a(ctx, "provider_main", "action_main");
        try {
            if (response.b() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }
    public static boolean canOpenZpGame(Context ctx) {
        d response = b_2.a(ctx, "provider_main", "action_zp_game");
        try {
            if (response.b() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    // ===================== provider_third ===========================

    public static boolean canOpenSplash(Context ctx) {
        d response = b_2.a(ctx, "provider_third", "action_splash");
        try {
            if (response.b() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean canOpenLogin(Context ctx, int requestCode) {
        // The request code is passed under the key "act_request_code".
        d response = b_2.a(ctx, "provider_third", "action_login",
                b_2.a("act_request_code", requestCode));
        try {
            if (response.b() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean canOpenSignUp(Context ctx, String type, boolean needCheckVideo, boolean needBackToMain) {
        d response = b_2.a(ctx, "provider_third", "action_sign_up",
                b_2.a("SIGN_FROM_PAGE", type),
                b_2.a("SIGN_NEED_CHECK_VIDEO_NEABLED", needCheckVideo),
                b_2.a("SIGN_BACK_TO_MAINACTIVITY", needBackToMain));
        try {
            if (response.b() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * 打开详情页面
     *
     * @param ctx      Context
     * @param lessonId lessonId
     * @param duration duration
     * @param pic      pic
     * @param calorie  calorie
     * @return boolean
     */
    public static boolean canOpenDetails(Context ctx, String lessonId, String duration, String pic, String calorie) {
        d response = b_2.a(ctx, "provider_main", "action_details",
                b_2.a("det_lesson_id", lessonId),
                b_2.a("det_duration", duration),
                b_2.a("det_pic", pic),
                b_2.a("det_calorie", calorie));
        try {
            if (response.b() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean canOpenPay(Activity act, long overTime, String fromWhere, int requestCode) {
        // overTime and requestCode are passed as strings, unlike the int request code in
        // canOpenLogin.
        d response = b_2.a(act, "provider_third", "action_pay",
                b_2.a("OVER_TIME", String.valueOf(overTime)),
                b_2.a("FROM_PAGE", fromWhere),
                b_2.a("RENEW_KEY_REQUEST_CODE", String.valueOf(requestCode)));
        try {
            if (response.b() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean canOpenUpdate(Context ctx) {
        try {
            d response = b_2.a(ctx, "provider_other", "action_update");
            if (response.b() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean canOpenUpgradePay(Context ctx) {
        try {
            d response = b_2.a(ctx, "provider_third", "action_upgrade_pay");
            if (response.b() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

}
