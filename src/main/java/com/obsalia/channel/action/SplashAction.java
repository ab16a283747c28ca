package com.obsalia.channel.action;

import android.content.Context;

import com.seldetec.common.navigation.NavigationRouter;
import com.spinytech.macore.b.a_2;
import com.spinytech.macore.d;
import com.spinytech.macore.e;

import java.util.HashMap;

public class SplashAction extends d {
    @Override
    public boolean a(Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public e b(Context context, HashMap<String, String> actionMap) {
        NavigationRouter.canOpenMain(context);
        return a_2.a();
    }
}
