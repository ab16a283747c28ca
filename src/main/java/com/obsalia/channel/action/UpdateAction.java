package com.obsalia.channel.action;

import android.app.Activity;
import android.content.Context;

import com.obsalia.channel.util.UpgradeManager;
import com.spinytech.macore.b.a_2;
import com.spinytech.macore.d;
import com.spinytech.macore.e;

import java.util.HashMap;

public class UpdateAction extends d {
    @Override
    public boolean a(Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public e b(Context context, HashMap<String, String> actionMap) {
        UpgradeManager.checkUpgrade((Activity) context);
        return a_2.a();
    }
}
