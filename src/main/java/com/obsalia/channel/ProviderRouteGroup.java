package com.obsalia.channel;

public class ProviderRouteGroup extends com.spinytech.macore.a.a_2 {
    @Override
    public void a() {
        super.a();
        com.spinytech.macore.router.b_2.a(this.a).a("provider_third", new MainRouteGroup());
        com.spinytech.macore.router.b_2.a(this.a).a("provider_other", new UpdateRouteGroup());
    }
}
