/*
 * When application logic starts, registers an ActionRegistry with mApplication's LocalRouter under
 * "provider_main", after the base onCreate.
 */
package com.seldetec.up.download;

import com.seldetec.up.provider.ActionRegistry;
import com.spinytech.macore.multiprocess.BaseApplicationLogic;
import com.spinytech.macore.router.LocalRouter;

public class MainProviderInitializer extends BaseApplicationLogic {
    @Override
    public void onCreate() {
        super.onCreate();

        LocalRouter.getInstance(mApplication).registerProvider("provider_main", new ActionRegistry());
    }
}
