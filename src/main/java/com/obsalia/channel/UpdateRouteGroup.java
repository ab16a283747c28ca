/*
 * Exposes the upgrade check as the single action "action_update" of the "provider_other" provider.
 */
package com.obsalia.channel;

import com.obsalia.channel.action.UpdateAction;
import com.spinytech.macore.MaProvider;

public class UpdateRouteGroup extends MaProvider {
    @Override
    protected void registerActions() {
        this.registerAction("action_update", new UpdateAction());
    }
}
