package com.spinytech.macore.b;

import android.content.Context;
import android.util.Pair;

import com.spinytech.macore.f;
import com.spinytech.macore.router.d;

import java.util.HashMap;

/**
 * Stand-in helper of the macore router: a request naming provider, action and key/value pairs,
 * routed through the application's local router.
 */
public class b_2 {

    @SafeVarargs
    public static d a(Context context, String provider, String action, Pair<String, String>... pairs) {
        HashMap<String, String> params = new HashMap<>();
        for (Pair<String, String> pair : pairs) {
            params.put(pair.first, pair.second);
        }
        return com.spinytech.macore.router.b_2.a(f.i()).route(context, provider, action, params);
    }

    public static Pair<String, String> a(String key, String value) {
        return new Pair<>(key, value);
    }

    public static Pair<String, String> a(String key, int value) {
        return new Pair<>(key, String.valueOf(value));
    }

    public static Pair<String, String> a(String key, boolean value) {
        return new Pair<>(key, String.valueOf(value));
    }
}
