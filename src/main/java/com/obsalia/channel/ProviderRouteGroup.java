/*
 * When the application logic is created, registers both route providers with the local router
 * under the names callers use to reach their actions.
 */
package com.obsalia.channel;

import com.spinytech.macore.multiprocess.BaseApplicationLogic;
import com.spinytech.macore.router.LocalRouter;

public class ProviderRouteGroup extends BaseApplicationLogic {
    @Override
    public void onCreate() {
        super.onCreate();
        LocalRouter.getInstance(this.mApplication).registerProvider("provider_third", new MainRouteGroup());
        LocalRouter.getInstance(this.mApplication).registerProvider("provider_other", new UpdateRouteGroup());
    }
}
