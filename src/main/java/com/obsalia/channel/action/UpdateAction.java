/*
 * Runs the upgrade check for the calling screen and reports success once the check has been
 * started.
 */
package com.obsalia.channel.action;

import android.app.Activity;
import android.content.Context;

import com.obsalia.channel.util.UpgradeManager;
import com.spinytech.macore.helper.ActionResults;
import com.spinytech.macore.MaAction;
import com.spinytech.macore.MaActionResult;

import java.util.HashMap;

public class UpdateAction extends MaAction {
    @Override
    public boolean isAsync(Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public MaActionResult invoke(Context context, HashMap<String, String> actionMap) {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException before the check runs.
        UpgradeManager.checkUpgrade((Activity) context);
        return ActionResults.success();
    }
}
