package com.seldetec.up.download;

import com.seldetec.up.provider.ActionRegistry;

public class MainProviderInitializer extends com.spinytech.macore.a.a_2 {
    @Override
    public void a() {
        super.a();

        // Registers ActionRegistry under the name "provider_main".
        com.spinytech.macore.router.b_2.a(a).a("provider_main", new ActionRegistry());
    }
}
