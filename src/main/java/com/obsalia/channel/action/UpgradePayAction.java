/*
 * Fetches a product through PayNotifyManager.fetchHighProduct and, when it arrives, opens
 * RealPayActivity for it with true as the flag argument.
 */
package com.obsalia.channel.action;

import android.content.Context;

import com.obsalia.channel.model.PayProduct;
import com.obsalia.channel.page.RealPayActivity;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.util.PayNotifyManager;
import com.spinytech.macore.helper.ActionResults;
import com.spinytech.macore.MaAction;
import com.spinytech.macore.MaActionResult;

import java.util.HashMap;

import org.json.JSONObject;

public class UpgradePayAction extends MaAction {

    @Override
    public boolean isAsync(final Context context, HashMap<String, String> actionMap) {
        return false;
    }

    @Override
    public MaActionResult invoke(final Context context, HashMap<String, String> actionMap) {
        // The fetch completes later through the callback, so success is returned before the
        // product is known, even if the fetch then fails.
        PayNotifyManager.getInstance().fetchHighProduct(context, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                // The server's JSON object becomes a PayProduct, and the page is started from the
                // context captured at invoke time.
                PayProduct product = new PayProduct(jo);
                RealPayActivity.start(context,true, product);
            }

            // Errors are dropped: no page opens and the caller is not told.
            @Override
            public void onError(int statusCode, Throwable throwable) {
                // empty
            }
        });

        return ActionResults.success();

    }
}
