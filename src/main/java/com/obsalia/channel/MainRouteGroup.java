/*
 * Binds seven action names to action objects, so the router can look each one up once this
 * provider is registered.
 */
package com.obsalia.channel;

import com.obsalia.channel.action.PayPackageAction;
import com.obsalia.channel.action.PersonalCenterAction;
import com.obsalia.channel.action.SplashAction;
import com.obsalia.channel.action.StatAction;
import com.obsalia.channel.action.UpgradePayAction;
import com.obsalia.channel.action.WxLoginAction;
import com.spinytech.macore.MaProvider;

public class MainRouteGroup extends MaProvider {
    @Override
    protected void registerActions() {
        this.registerAction("action_splash", new SplashAction());
        this.registerAction("action_login", new WxLoginAction());
        this.registerAction("action_personal_center", new PersonalCenterAction());
        // Sign-up reuses the login action, so "action_sign_up" and "action_login" open the same
        // login page, each through its own WxLoginAction instance.
        this.registerAction("action_sign_up", new WxLoginAction());
        this.registerAction("action_stat", new StatAction());
        this.registerAction("action_pay", new PayPackageAction());
        this.registerAction("action_upgrade_pay", new UpgradePayAction());
    }
}
