/*
 * Type-dispatched wrapper around a single SharedPreferences file named "preference". get chooses
 * the typed getter from the runtime type of the default, so the default's class decides the class
 * of the result. put chooses the typed setter from the value's class and commits asynchronously
 * with apply. Values written with one type must be read back with a default of the same type.
 */
package com.seldetec.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Set;

@SuppressWarnings("all")
public class PrefsHelper {

    /**
     * Example: get(ctx, "k", 0L) reads with getLong and returns a Long, so callers cast to the
     * default's type.
     */
    public static Object get(@NonNull Context context, @NonNull String key, @NonNull Object def) {
        Object object;

        // Returns null rather than the default for an empty key or null context, so a cast such as
        // (long) would throw on it.
        if (TextUtils.isEmpty(key) || context == null) {
            return null;
        }

        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "preference", Context.MODE_PRIVATE);

            // The branch order matters only for type; each default class matches exactly one
            // branch.
            if (def instanceof String) {
                object = prefs.getString(key, (String) def);
            } else if (def instanceof Integer) {
                object = prefs.getInt(key, (Integer) def);
            } else if (def instanceof Boolean) {
                object = prefs.getBoolean(key, (Boolean) def);
            } else if (def instanceof Float) {
                object = prefs.getFloat(key, (Float) def);
            } else if (def instanceof Long) {
                object = prefs.getLong(key, (Long) def);
            } else if (def instanceof Set) {
                object = prefs.getStringSet(key, (Set<String>) def);
            } else {
                object = def;
            }

        } catch (Exception e) {
            // A stored value of another type (for example, an int read with a Long default) throws
            // ClassCastException; the key is then deleted and the default returned.
            context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                    .edit().remove(key).apply();
            object = def;
        }
        return object;
    }

    /**
     * Types other than the six handled ones are silently not written.
     */
    public static void put(@NonNull Context context, @NonNull String key, @NonNull Object object) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The typed put methods do not throw for matching types, so the catch mainly guards the
        // casts.
        try {
            if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else if (object instanceof Set) {
                editor.putStringSet(key, (Set<String>) object);
            }
        } catch (Exception e) {
            editor.remove(key);
        } finally {
            // apply runs even when nothing was put, and it writes in the background without
            // reporting failure.
            editor.apply();
        }
    }
}
