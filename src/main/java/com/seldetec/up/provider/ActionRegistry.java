package com.seldetec.up.provider;

import android.content.Context;

import com.seldetec.common.interceptor.RouteNavigator;
import com.spinytech.macore.b.a_2;
import com.spinytech.macore.d;
import com.spinytech.macore.e;
import com.spinytech.macore.g;

import java.util.HashMap;

/**
 * The "provider_main" provider: opens the home screen, a lesson's details and the lottery game
 * through the route table.
 */
public class ActionRegistry extends g {
    @Override
    protected void a() {
        a("action_main", new d() {
            @Override
            public boolean a(Context context, HashMap<String, String> actionMap) {
                return false;
            }

            @Override
            public e b(Context context, HashMap<String, String> actionMap) {
                RouteNavigator.navigateToMain(context);
                return a_2.a();
            }
        });
        a("action_details", new d() {
            @Override
            public boolean a(Context context, HashMap<String, String> actionMap) {
                return false;
            }

            @Override
            public e b(Context context, HashMap<String, String> actionMap) {
                RouteNavigator.navigateToDetail(context, actionMap.get("det_lesson_id"), "provider_main");
                return a_2.a();
            }
        });
        a("action_zp_game", new d() {
            @Override
            public boolean a(Context context, HashMap<String, String> actionMap) {
                return false;
            }

            @Override
            public e b(Context context, HashMap<String, String> actionMap) {
                RouteNavigator.navigateToZpGame(context, actionMap.get("from_page"));
                return a_2.a();
            }
        });
    }
}
