package com.spinytech.macore;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the macore router's action (the library is served by no registry): a named piece of
 * work that a provider registers and the router runs with the request's key/value pairs.
 */
public abstract class MaAction {
    /** Whether the action runs asynchronously. */
    public abstract boolean isAsync(Context context, HashMap<String, String> actionMap);

    /** Runs the action. */
    public abstract MaActionResult invoke(Context context, HashMap<String, String> actionMap);

    /** Runs the action with an object beside the pairs; an action that does not take one says so. */
    public MaActionResult invoke(Context context, HashMap<String, String> actionMap, Object extra) {
        return new MaActionResult(MaActionResult.CODE_NOT_IMPLEMENTED);
    }
}
