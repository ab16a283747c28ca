/*
 * Static helpers that ask the Router to run a named action on a named provider, sometimes with
 * key/value pairs, and turn the RouterResponse into a boolean. Actions are grouped by provider:
 * main, third and other. The methods share no state and can be called in any order. Each one hands
 * the Context or Activity it receives straight to Router.route.
 */
package com.seldetec.common.navigation;

import android.app.Activity;
import android.content.Context;

import com.spinytech.macore.helper.Router;
import com.spinytech.macore.router.RouterResponse;

/**
 * Each method asks the router for a provider/action pair and returns true only when the result's
 * getCode() equals 0.
 */
public class NavigationRouter {


    // ===================== provider_main ===========================
    public static boolean canOpenMain(Context ctx) {
        // Only getCode() is guarded here. A null response makes it throw and yields false, but an
        // exception from Router.route itself reaches the caller.
        RouterResponse response = Router.route(ctx, "provider_main", "action_main");
        try {
            if (response.getCode() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }
    public static boolean canOpenZpGame(Context ctx) {
        RouterResponse response = Router.route(ctx, "provider_main", "action_zp_game");
        try {
            if (response.getCode() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    // ===================== provider_third ===========================

    public static boolean canOpenSplash(Context ctx) {
        RouterResponse response = Router.route(ctx, "provider_third", "action_splash");
        try {
            if (response.getCode() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean canOpenLogin(Context ctx, int requestCode) {
        RouterResponse response = Router.route(ctx, "provider_third", "action_login",
                Router.pair("act_request_code", requestCode));
        try {
            if (response.getCode() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean canOpenSignUp(Context ctx, String type, boolean needCheckVideo, boolean needBackToMain) {
        // The two flags are passed as boolean values, not converted to strings.
        RouterResponse response = Router.route(ctx, "provider_third", "action_sign_up",
                Router.pair("SIGN_FROM_PAGE", type),
                Router.pair("SIGN_NEED_CHECK_VIDEO_NEABLED", needCheckVideo),
                Router.pair("SIGN_BACK_TO_MAINACTIVITY", needBackToMain));
        try {
            if (response.getCode() == 0) {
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
        // All four detail values are passed unchanged as strings.
        RouterResponse response = Router.route(ctx, "provider_main", "action_details",
                Router.pair("det_lesson_id", lessonId),
                Router.pair("det_duration", duration),
                Router.pair("det_pic", pic),
                Router.pair("det_calorie", calorie));
        try {
            if (response.getCode() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * overTime and requestCode travel as decimal strings, so 1500 becomes "1500".
     */
    public static boolean canOpenPay(Activity act, long overTime, String fromWhere, int requestCode) {
        RouterResponse response = Router.route(act, "provider_third", "action_pay",
                Router.pair("OVER_TIME", String.valueOf(overTime)),
                Router.pair("FROM_PAGE", fromWhere),
                Router.pair("RENEW_KEY_REQUEST_CODE", String.valueOf(requestCode)));
        try {
            if (response.getCode() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean canOpenUpdate(Context ctx) {
        try {
            // Here the route call sits inside the try, so any exception it throws also yields
            // false instead of reaching the caller.
            RouterResponse response = Router.route(ctx, "provider_other", "action_update");
            if (response.getCode() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean canOpenUpgradePay(Context ctx) {
        try {
            // As in canOpenUpdate, a failure in the route call or in getCode returns false.
            RouterResponse response = Router.route(ctx, "provider_third", "action_upgrade_pay");
            if (response.getCode() == 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

}
