package com.obsalia.channel;

import com.obsalia.channel.action.PayPackageAction;
import com.obsalia.channel.action.PersonalCenterAction;
import com.obsalia.channel.action.SplashAction;
import com.obsalia.channel.action.StatAction;
import com.obsalia.channel.action.UpgradePayAction;
import com.obsalia.channel.action.WxLoginAction;
import com.spinytech.macore.g;

public class MainRouteGroup extends g {
    @Override
    protected void a() {
        this.a("action_splash", new SplashAction());
        this.a("action_login", new WxLoginAction());
        this.a("action_personal_center", new PersonalCenterAction());
        this.a("action_sign_up", new WxLoginAction());
        this.a("action_stat", new StatAction());
        this.a("action_pay", new PayPackageAction());
        this.a("action_upgrade_pay", new UpgradePayAction());
    }
}
