package com.obsalia.channel.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obsalia.channel.page.PayPackageActivity;
import com.spinytech.macore.b.a_2;
import com.spinytech.macore.d;
import com.spinytech.macore.e;

import java.util.HashMap;

public class PayPackageAction extends d {

    @Override
    public boolean a(Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public e b(Context context, HashMap<String, String> actionMap) {
        Intent intent = new Intent(context, PayPackageActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        String from_login_page =  actionMap.get("FROM_PAGE");

        intent.putExtra("from_login_page", from_login_page);
        context.startActivity(intent);
        return a_2.a();
    }
}
