/*
 * Registered as "action_stat" but adds no behavior of its own: both invoke forms end in the base
 * MaAction implementation.
 */
package com.obsalia.channel.action;

import android.content.Context;

import com.spinytech.macore.MaAction;
import com.spinytech.macore.MaActionResult;

import java.util.HashMap;

public class StatAction extends MaAction {
    @Override
    public boolean isAsync(Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public MaActionResult invoke(Context context, HashMap<String, String> actionMap) {
        // The two-argument form forwards with a null extra, so callers without an extra take the
        // same path.
        return this.invoke(context, actionMap, null);
    }

    @Override
    public MaActionResult invoke(Context context, HashMap<String, String> actionMap, Object extra) {
        return super.invoke(context, actionMap, extra);
    }
}
