package com.spinytech.macore.helper;

import android.content.Context;
import android.util.Pair;

import com.spinytech.macore.MaApplication;
import com.spinytech.macore.router.LocalRouter;
import com.spinytech.macore.router.RouterResponse;

import java.util.HashMap;

/**
 * Stand-in helper of the macore router: a request naming provider, action and key/value pairs,
 * routed through the application's local router.
 */
public class Router {

    @SafeVarargs
    public static RouterResponse route(Context context, String provider, String action, Pair<String, String>... pairs) {
        HashMap<String, String> params = new HashMap<>();
        for (Pair<String, String> pair : pairs) {
            params.put(pair.first, pair.second);
        }
        return LocalRouter.getInstance(MaApplication.getMaApplication()).route(context, provider, action, params);
    }

    public static Pair<String, String> pair(String key, String value) {
        return new Pair<>(key, value);
    }

    public static Pair<String, String> pair(String key, int value) {
        return new Pair<>(key, String.valueOf(value));
    }

    public static Pair<String, String> pair(String key, boolean value) {
        return new Pair<>(key, String.valueOf(value));
    }
}
