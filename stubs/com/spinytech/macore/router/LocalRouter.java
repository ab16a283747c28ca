package com.spinytech.macore.router;

import android.content.Context;

import com.spinytech.macore.MaAction;
import com.spinytech.macore.MaActionResult;
import com.spinytech.macore.MaApplication;
import com.spinytech.macore.MaProvider;

import java.util.HashMap;

/**
 * Stand-in for the macore local router: holds the providers by name and routes a request to the
 * named provider's action.
 */
public class LocalRouter {
    private static LocalRouter instance;
    private final MaApplication application;
    private final HashMap<String, MaProvider> providers = new HashMap<>();

    private LocalRouter(MaApplication application) {
        this.application = application;
    }

    public static synchronized LocalRouter getInstance(MaApplication application) {
        if (instance == null || instance.application != application) {
            instance = new LocalRouter(application);
        }
        return instance;
    }

    public void registerProvider(String providerName, MaProvider provider) {
        providers.put(providerName, provider);
    }

    public RouterResponse route(Context context, String providerName, String actionName, HashMap<String, String> params) {
        MaProvider provider = providers.get(providerName);
        if (provider == null) {
            return new RouterResponse(MaActionResult.CODE_PROVIDER_NOT_FOUND);
        }
        MaAction action = provider.find(actionName);
        if (action == null) {
            return new RouterResponse(MaActionResult.CODE_ACTION_NOT_FOUND);
        }
        // Runs on the caller's thread, isAsync unread; macore's router runs async actions on a
        // pool.
        MaActionResult result = action.invoke(context, params);
        return new RouterResponse(result.code);
    }
}
