package com.obsalia.channel.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obsalia.channel.page.WxLoginActivity;
import com.spinytech.macore.b.a_2;
import com.spinytech.macore.d;
import com.spinytech.macore.e;

import java.util.HashMap;

public class WxLoginAction extends d {
    @Override
    public boolean a(Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public e b(Context context, HashMap<String, String> actionMap) {
        Intent intent = new Intent(context, WxLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        String act_request_code = actionMap.get("act_request_code");
        if (TextUtils.isEmpty(act_request_code)) {
            context.startActivity(intent);
        } else {
            int request_code = Integer.parseInt(act_request_code);
            if (context instanceof Activity) {
                intent.putExtra("from_page", act_request_code);
                ((Activity) context).startActivityForResult(intent, request_code);
            }
        }
        return a_2.a();
    }
}
