/*
 * Base activity that keeps the user's login and paid state as an int, reports changes through
 * onNetworkStateChanged, and holds one deferred message until the activity is resumed. onResume
 * first recomputes the state and then dispatches the held message, so a state change is reported
 * before onMessage on the same resume. loadData fetches the user record, then clears the session
 * or updates it from the response, and then recomputes the state.
 */
package com.seldetec.common.page;

import android.app.Activity;
import android.os.Message;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;

import org.json.JSONObject;

public abstract class DataLoadActivity extends Activity implements PageStateListener {

    /**
     * Starts at 0, which no computed state equals, so the first updateNetworkState call always
     * reports a change from 0.
     */
    protected int networkState = 0;

    private boolean resumed;
    /**
     * Holds only the latest deferred message, so a second deferMessage call before resume replaces
     * the first.
     */
    private Message pendingMessage;

    /**
     * Defer message dispatch until activity is active (resumed)
     */
    public void deferMessage(int messageId, Object args) {
        pendingMessage = Message.obtain();
        pendingMessage.what = messageId;
        pendingMessage.obj = args;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        // dispatch deferred message
        updateNetworkState();
        dispatchDeferredMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    protected boolean isActive() {
        return resumed;
    }

    /**
     * 加载数据
     */
    public void loadData() {
        ApiClient.getUser(this, String.valueOf(UserSession.getUserId(this)), new JsonCallback() {

            @Override
            public void onError(int statusCode, Throwable error) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                // A response that has a status key clears the session. Any other response,
                // including null, is passed to updateFromLoginJson.
                if (response != null && response.has("status")) {
                    // 重置用户信息
                    UserSession.clear(DataLoadActivity.this);
                } else {
                    UserSession.updateFromLoginJson(DataLoadActivity.this, response);
                }
                updateNetworkState();
            }

        });
    }

    /**
     * Dispatch deferred message
     */
    private void dispatchDeferredMessage() {
        // A what of 0 is never dispatched, so message id 0 cannot be deferred. The field is
        // cleared before onMessage, so a deferMessage call made inside the handler is kept for the
        // next resume.
        if (pendingMessage != null && pendingMessage.what != 0) {
            int messageId = pendingMessage.what;
            Object args = pendingMessage.obj;
            pendingMessage = null;
            onMessage(messageId, args);
        }
    }

    /**
     * Detect user state (login / paid) and trigger state change event
     */
    private void updateNetworkState() {
        boolean login = UserSession.isLoggedIn(this);
        boolean payed = UserSession.isPayed(this);
        // 4: paid, 2: logged in, 1: anonymous
        int newState = payed ? 4 : (login ? 2 : 1);
        // Example: a logged-in unpaid user gives 2, and paying later gives 4 and reports (2, 4).
        // The field is assigned after the callback, so networkState still holds the old value
        // while the callback runs.
        if (newState != networkState) {
            // trigger STATE CHANGED
            onNetworkStateChanged(networkState, newState);
            networkState = newState;
        }
    }

}
