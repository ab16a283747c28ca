/*
 * Builds a pipe-separated action record holding the app version code and the action name, and
 * writes it to the debug log only when ApiClient.flavor equals one specific build flavor.
 * reportStart and reportQuit are the entry points and differ only in the action name.
 */
package com.seldetec.common.util;

import android.content.Context;
import android.util.Log;

import com.seldetec.common.api.ApiClient;

import java.nio.charset.StandardCharsets;

public class ActionReporter {
    private static void reportAction(Context context, String action) {
        if (ApiClient.flavor.equals("changhong")) {
            // Example: if the version code is 12, a start report ends with
            // "reportInfo:version=12;action=Start;Page=App_Page".
            String reportInfo = "reportType:action|saveType:append|sort:CH_APP|subClass:ttyoga|reportInfo:"
                    + "version="+FileUtils.getVersionCode(context)
                    +";action="+action
                    +";Page=App_Page";
            try {
                Log.d("CH_ER_COLLECT", new String(reportInfo.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            } catch (Exception e) {
            }
        }
    }

    public static void reportStart(Context context) {
        reportAction(context, "Start");
    }

    public static void reportQuit(Context context) {
        reportAction(context, "Quit");
    }
}
