/*
 * Opens the personal center page synchronously and reports success as soon as the start request is
 * issued.
 */
package com.obsalia.channel.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obsalia.channel.page.MyActivity;
import com.spinytech.macore.helper.ActionResults;
import com.spinytech.macore.MaAction;
import com.spinytech.macore.MaActionResult;

import java.util.HashMap;

public class PersonalCenterAction extends MaAction {
    @Override
    public boolean isAsync(Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public MaActionResult invoke(Context context, HashMap<String, String> actionMap) {

        Intent intent = new Intent(context, MyActivity.class);
        // An Activity context launches the page directly; any other context, such as a service or
        // the application, gets the extra launch flag first.
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        context.startActivity(intent);
        return ActionResults.success();
    }
}
