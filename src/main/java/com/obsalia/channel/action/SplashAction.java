/*
 * Delegates the splash route to NavigationRouter.canOpenMain with the caller's context and reports
 * success whatever that call does.
 */
package com.obsalia.channel.action;

import android.content.Context;

import com.seldetec.common.navigation.NavigationRouter;
import com.spinytech.macore.helper.ActionResults;
import com.spinytech.macore.MaAction;
import com.spinytech.macore.MaActionResult;

import java.util.HashMap;

public class SplashAction extends MaAction {
    @Override
    public boolean isAsync(Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public MaActionResult invoke(Context context, HashMap<String, String> actionMap) {
        // Any value this call returns is ignored, so the route result never reflects it.
        NavigationRouter.canOpenMain(context);
        return ActionResults.success();
    }
}
