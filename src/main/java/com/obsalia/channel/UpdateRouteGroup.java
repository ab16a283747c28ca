package com.obsalia.channel;

import com.obsalia.channel.action.UpdateAction;
import com.spinytech.macore.g;

public class UpdateRouteGroup extends g {
    @Override
    protected void a() {
        this.a("action_update", new UpdateAction());
    }
}
