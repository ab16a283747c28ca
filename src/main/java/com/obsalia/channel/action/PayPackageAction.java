/*
 * Opens the package payment page synchronously and passes along which page the request came from.
 */
package com.obsalia.channel.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obsalia.channel.page.PayPackageActivity;
import com.spinytech.macore.helper.ActionResults;
import com.spinytech.macore.MaAction;
import com.spinytech.macore.MaActionResult;

import java.util.HashMap;

public class PayPackageAction extends MaAction {

    @Override
    public boolean isAsync(Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public MaActionResult invoke(Context context, HashMap<String, String> actionMap) {
        Intent intent = new Intent(context, PayPackageActivity.class);
        // The launch flag is added only when the context is not an Activity, such as the
        // application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        // If the caller sent no "FROM_PAGE" entry, this is null and the page receives a null
        // "from_login_page" extra.
        String from_login_page =  actionMap.get("FROM_PAGE");

        intent.putExtra("from_login_page", from_login_page);
        context.startActivity(intent);
        return ActionResults.success();
    }
}
