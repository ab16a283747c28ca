/*
 * Opens the login page either with a plain start or, when the caller supplies a request code and
 * an Activity context, for a result.
 */
package com.obsalia.channel.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obsalia.channel.page.WxLoginActivity;
import com.spinytech.macore.helper.ActionResults;
import com.spinytech.macore.MaAction;
import com.spinytech.macore.MaActionResult;

import java.util.HashMap;

public class WxLoginAction extends MaAction {
    @Override
    public boolean isAsync(Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public MaActionResult invoke(Context context, HashMap<String, String> actionMap) {
        Intent intent = new Intent(context, WxLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        String act_request_code = actionMap.get("act_request_code");
        // A missing or empty "act_request_code" means a plain start with no result expected.
        if (TextUtils.isEmpty(act_request_code)) {
            context.startActivity(intent);
        } else {
            // A non-numeric code makes parseInt throw NumberFormatException; "1001" becomes
            // request code 1001, and the raw string also goes out as the "from_page" extra.
            int request_code = Integer.parseInt(act_request_code);
            // With a request code but no Activity context, nothing is started, yet success is
            // still returned.
            if (context instanceof Activity) {
                intent.putExtra("from_page", act_request_code);
                ((Activity) context).startActivityForResult(intent, request_code);
            }
        }
        return ActionResults.success();
    }
}
