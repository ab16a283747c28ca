/*
 * ARouter interceptor that gates only the /user/buy route behind login. A logged-in user passes
 * through; a logged-out user is sent to the login route and the original navigation is
 * interrupted.
 */
package com.seldetec.common.interceptor;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.seldetec.common.analytics.UserSession;
import com.spinytech.macore.MaApplication;

@Interceptor(name = "first login", priority = 1)
public class LoginInterceptor implements IInterceptor {
    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        if ("/user/buy".equals(postcard.getPath())) {
            if (!UserSession.isLoggedIn(MaApplication.getMaApplication())) {
                // The buy request's from_page extra is handed to the login route so the source
                // page is kept.
                Bundle bundle  = postcard.getExtras();
                RouteNavigator.navigateToLogin(null,bundle.getString("from_page"));
                callback.onInterrupt(new Throwable());
            } else {
                callback.onContinue(postcard);
            }
        } else {
            callback.onContinue(postcard);
        }

    }

    @Override
    public void init(Context context) {

    }
}
