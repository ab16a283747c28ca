/*
 * Wraps ARouter so each screen opens through one static call that builds a fixed route path, adds
 * that screen's extras and starts navigation. Methods given a Context or Activity navigate from
 * it; the others call navigation() with no context. The ForResult variants pass a request code, so
 * the result comes back to that activity's onActivityResult.
 */
package com.seldetec.common.interceptor;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

public class RouteNavigator {
    public static void navigateToMain(Context context){
        ARouter.getInstance()
                .build("/app/mainv16")
                .navigation(context);
    }

    public static void navigateToDetail(Context context, String lessonId, String fromPage){
        ARouter.getInstance()
                .build("/app/details")
                .withString("lesson_id",lessonId)
                .withString("open_from",fromPage)
                .navigation(context);
    }

    public static void navigateToRoute(Context context,String route){
        // Opens any route path as given, with no extras.
        ARouter.getInstance().build(route).navigation(context);
    }

    public static void navigateToLogin(Context context, String fromPage){
        ARouter.getInstance()
                .build("/user/login")
                .withString("from_page",fromPage)
                .navigation(context);
    }

    public static void navigateToUserCenter(Context context){
        ARouter.getInstance()
                .build("/user/center")
                .navigation(context);
    }

    public static void navigateToBuy(Context context, String fromPage){
        // The /user/buy route is checked by LoginInterceptor, which sends logged-out users to
        // login with this from_page.
        ARouter.getInstance()
                .build("/user/buy")
                .withString("from_page",fromPage)
                .navigation(context);
    }

    public static void navigateToBuyForResult(Activity activity, int requestCode, String fromPage){
        ARouter.getInstance()
                .build("/user/buy")
                .withString("from_page",fromPage)
                .navigation(activity,requestCode);
    }

    public static void navigateToZpGame(Context context, String fromPage){
        ARouter.getInstance()
                .build("/app/zpgame")
                .withString("from_page",fromPage)
                .navigation(context);
    }

    public static void navigateToSubjectMore(){
        ARouter.getInstance()
                .build("/app/subjectmore")
                .navigation();
    }

    public static void navigateToSubject(int lessonId){
        ARouter.getInstance()
                .build("/app/subject")
                .withInt("lesson_id",lessonId)
                .navigation();
    }

    public static void navigateToWebView(String url){
        // The URL is passed through unchanged as the url extra.
        ARouter.getInstance()
                .build("/app/webview")
                .withString("url",url)
                .navigation();
    }

    public static void navigateToFollowForResult(Activity activity, String fromPage, int requestCode){
        ARouter.getInstance()
                .build("/user/followpub")
                .withString("from_page",fromPage)
                .navigation(activity,requestCode);
    }

    public static void navigateToServicesPrivacy(Context context, String ServicesPrivacyKey){
        ARouter.getInstance()
                .build("/app/servicesprivacy")
                .withString("privacy_services_key",ServicesPrivacyKey)
                .navigation(context);
    }
}
