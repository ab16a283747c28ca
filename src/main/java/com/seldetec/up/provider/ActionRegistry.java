/*
 * Registers three named actions under this provider, each of which opens a page through
 * RouteNavigator. Every action reports itself as not async and returns success once the navigation
 * call returns, whatever the map holds. Only action_details and action_zp_game read the action
 * map, taking det_lesson_id and from_page. A missing key is passed to the navigator as null, since
 * HashMap.get returns null for absent keys.
 */
package com.seldetec.up.provider;

import android.content.Context;

import com.seldetec.common.interceptor.RouteNavigator;
import com.spinytech.macore.helper.ActionResults;
import com.spinytech.macore.MaAction;
import com.spinytech.macore.MaActionResult;
import com.spinytech.macore.MaProvider;

import java.util.HashMap;

/**
 * The "provider_main" provider: opens the home screen, a lesson's details and the lottery game
 * through the route table.
 */
public class ActionRegistry extends MaProvider {
    @Override
    protected void registerActions() {
        registerAction("action_main", new MaAction() {
            @Override
            public boolean isAsync(Context context, HashMap<String, String> actionMap) {
                return false;
            }

            @Override
            public MaActionResult invoke(Context context, HashMap<String, String> actionMap) {
                RouteNavigator.navigateToMain(context);
                return ActionResults.success();
            }
        });
        registerAction("action_details", new MaAction() {
            @Override
            public boolean isAsync(Context context, HashMap<String, String> actionMap) {
                return false;
            }

            @Override
            public MaActionResult invoke(Context context, HashMap<String, String> actionMap) {
                // Details opened this way carry the source tag "provider_main", as those opened
                // from the subject page carry "subject".
                RouteNavigator.navigateToDetail(context, actionMap.get("det_lesson_id"), "provider_main");
                return ActionResults.success();
            }
        });
        registerAction("action_zp_game", new MaAction() {
            @Override
            public boolean isAsync(Context context, HashMap<String, String> actionMap) {
                return false;
            }

            @Override
            public MaActionResult invoke(Context context, HashMap<String, String> actionMap) {
                RouteNavigator.navigateToZpGame(context, actionMap.get("from_page"));
                return ActionResults.success();
            }
        });
    }
}
