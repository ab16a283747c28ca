package com.spinytech.macore.router;

import android.content.Context;

import com.spinytech.macore.e;
import com.spinytech.macore.f;
import com.spinytech.macore.g;

import java.util.HashMap;

/**
 * Stand-in for the macore local router: holds the providers by name and routes a request to the
 * named provider's action.
 */
public class b_2 {
    private static b_2 instance;
    private final f application;
    private final HashMap<String, g> providers = new HashMap<>();

    private b_2(f application) {
        this.application = application;
    }

    public static synchronized b_2 a(f application) {
        if (instance == null || instance.application != application) {
            instance = new b_2(application);
        }
        return instance;
    }

    public void a(String providerName, g provider) {
        providers.put(providerName, provider);
    }

    public d route(Context context, String providerName, String actionName, HashMap<String, String> params) {
        g provider = providers.get(providerName);
        if (provider == null) {
            return new d(e.CODE_PROVIDER_NOT_FOUND);
        }
        com.spinytech.macore.d action = provider.find(actionName);
        if (action == null) {
            return new d(e.CODE_ACTION_NOT_FOUND);
        }
        e result = action.b(context, params);
        return new d(result.code);
    }
}
