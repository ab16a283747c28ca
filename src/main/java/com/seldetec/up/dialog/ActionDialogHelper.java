/*
 * Shows a server-described dialog at most once per dialog id. showDialog parses the JSON into
 * ActionDialogInfo. It drops the dialog if any field is empty or if the id is already in the set
 * stored in preferences. Otherwise it records the id and shows a PictureBgDialog. The OK and
 * cancel buttons act on the info's action and on the "from" caller tag. That tag also decides
 * which analytics event is sent for the show and for each click.
 */
package com.seldetec.up.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.util.PrefsHelper;
import com.seldetec.common.widget.PictureBgDialog;
import com.seldetec.up.dialog.model.ActionDialogInfo;
import com.seldetec.up.stat.AnalyticsManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class ActionDialogHelper {
    private static final String APP_ACTION_DIALOG_ID_KEY = "APP_ACTION_DIALOG_ID_KEY";

    /**
     * Passes a null source, so the show is logged as "main_page_dialog_show" and neither button
     * sends an upgrade event.
     */
    public static void showDialogFromJson(final Activity activity, JSONObject jsonObject) {
        showDialog(activity, jsonObject, null);
    }

    public static void showDialog(final Activity activity, JSONObject jsonObject, final String from) {
        final ActionDialogInfo info = new ActionDialogInfo(jsonObject);
        if (!info.isComplete()) {
            return;
        }
        if (hasShownDialog(activity, info.diaId)) {
            return;
        }
        final PictureBgDialog pictureBgDialog = PictureBgDialog.newInstance(
                info.img, info.okNormalImg, info.okFocusedImg, info.cancelNormalImg, info.cancelFocusedImg);
        // The id is stored before the dialog is shown, so it counts as shown even if the user
        // dismisses it without pressing either button.
        markDialogShown(activity, info.diaId);
        pictureBgDialog.showWithListeners(activity.getFragmentManager(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "pay" and "update" do anything; with any other action the OK button has no
                // effect here.
                String action = info.action;
                if ("pay".equals(action)) {
                    NavigationRouter.canOpenPay(activity, 0L, "action_dialog", -1);
                    AnalyticsManager.getInstance().sendEvent("main_page_dialog_btn_click", info.name);
                } else if ("update".equals(action)) {
                    if (!"quit_confirm".equals(from)) {
                        if (!"main_notify".equals(from)) {
                            //do nothing
                        } else {

                            AnalyticsManager.getInstance().onEvent("UPGRADE_PAY_MAIN_NOTIFY_OK_CLICK");
                        }
                    } else {

                        AnalyticsManager.getInstance().onEvent("UPGRADE_PAY_QUIT_OK_CLICK");
                    }
                    NavigationRouter.canOpenUpgradePay(activity);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"quit_confirm".equals(from)) {
                    if (!"main_notify".equals(from)) {
                        //do nothing
                    } else {
                        AnalyticsManager.getInstance().onEvent("UPGRADE_PAY_MAIN_NOTIFY_CANCEL_CLICK");
                    }
                } else {
                    // When the dialog was raised from the quit confirmation, cancel also closes
                    // the calling activity.
                    activity.finish();
                    AnalyticsManager.getInstance().onEvent("UPGRADE_PAY_QUIT_CANCEL_CLICK");
                }
            }
        });
    // The show event depends on from. "quit_confirm" and "main_notify" log fixed upgrade events.
    // Any other value, including null, logs the dialog's name.
    if (!"quit_confirm".equals(from)) {
            if (!"main_notify".equals(from)) {
                AnalyticsManager.getInstance().sendEvent("main_page_dialog_show", info.name);
            } else {
                AnalyticsManager.getInstance().onEvent("UPGRADE_PAY_MAIN_NOTIFY");
            }
        } else {
            AnalyticsManager.getInstance().onEvent("UPGRADE_PAY_QUIT_SHOW");
        }
    }

    /**
     * An empty id counts as never shown, and a null stored set is treated as empty.
     */
    public static boolean hasShownDialog(Context context, String diaId) {
        if (TextUtils.isEmpty(diaId)) {
            return false;
        }
        Set<String> set = (Set<String>) PrefsHelper.get(context, APP_ACTION_DIALOG_ID_KEY,
                new HashSet<String>());
        if (set == null) {
            return false;
        }
        return set.contains(diaId);
    }

    /**
     * Reads the stored id set, adds this id and writes the whole set back under the same key. An
     * empty id is ignored, and an id already present leaves the set unchanged.
     */
    public static void markDialogShown(Context context, String diaId) {
        if (TextUtils.isEmpty(diaId)) {
            return;
        }
        Set<String> set = (Set<String>) PrefsHelper.get(context, APP_ACTION_DIALOG_ID_KEY,
                new HashSet<String>());
        if (set == null) {
            set = new HashSet<>();
        }
        set.add(diaId);
        PrefsHelper.put(context, APP_ACTION_DIALOG_ID_KEY, set);
    }
}
