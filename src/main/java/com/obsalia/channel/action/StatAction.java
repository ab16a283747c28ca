package com.obsalia.channel.action;

import android.content.Context;

import com.spinytech.macore.d;
import com.spinytech.macore.e;

import java.util.HashMap;

public class StatAction extends d {
    @Override
    public boolean a(Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public e b(Context context, HashMap<String, String> actionMap) {
        return this.a(context, actionMap, null);
    }

    @Override
    public e a(Context context, HashMap<String, String> actionMap, Object extra) {
        return super.a(context, actionMap, extra);
    }
}
