package com.seldetec.common.page;

import android.app.Activity;
import android.os.Message;

import com.seldetec.common.analytics.UserSession;

/**
 * Base activity that delivers deferred messages and user-state changes only while resumed.
 */
public abstract class NetworkAwareActivity extends Activity implements PageStateListener {

	/**
	 * Starts at 0, which matches none of the states 1, 2 or 4, so the first onResume always
	 * reports a change.
	 */
	protected int networkState = 0;

	private boolean resumed;
	private Message pendingMessage;

	/**
	 * Defer message dispatch until activity is active (resumed)
	 */
	public void deferMessage(int messageId, Object args) {
		// Only one message is kept; a second deferMessage before resume replaces the first.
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
		// State is updated before the deferred message, so onMessage sees the current
		// networkState.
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
	 * Dispatch deferred message
	 */
	private void dispatchDeferredMessage() {
		// A message id of 0 is treated as no message and is dropped.
		if (pendingMessage != null && pendingMessage.what != 0) {
			int messageId = pendingMessage.what;
			Object args = pendingMessage.obj;
			// Cleared before dispatch so that onMessage can defer a new message without it being
			// wiped.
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
		// The callback receives the old value because the field is written only after it returns.
		if (newState != networkState) {
			// trigger STATE CHANGED
			onNetworkStateChanged(networkState, newState);
			networkState = newState;
		}
	}

}
