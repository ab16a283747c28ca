package com.seldetec.common.page;

import android.app.Fragment;
import android.os.Message;

import com.seldetec.common.analytics.UserSession;

/**
 * Fragment variant; it has no resumed flag, so callers use isAttached instead.
 */
public abstract class NetworkAwareFragment extends Fragment implements PageStateListener {

	/**
	 * 256 matches none of the states 1, 2 or 4, so the first resume always reports a change.
	 */
	protected int networkState = 256;

	private Message pendingMessage;

	/**
	 * Defer message dispatch until fragment is resumed
	 */
	public void deferMessage(int messageId, Object args) {
		// A later call overwrites any message still pending.
		pendingMessage = Message.obtain();
		pendingMessage.what = messageId;
		pendingMessage.obj = args;
	}

	@Override
	public void onResume() {
		super.onResume();
		// dispatch deferred message
		updateNetworkState();
		dispatchDeferredMessage();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public boolean isAttached() {
		return getActivity() != null;
	}

	/**
	 * Dispatch deferred message
	 */
	private void dispatchDeferredMessage() {
		// Messages with id 0 are never delivered.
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
		// While detached there is no Context for UserSession, so the check is skipped and
		// networkState stays as it was.
		if (getActivity() != null) {
			boolean login = UserSession.isLoggedIn(getActivity());
			boolean payed = UserSession.isPayed(getActivity());
			// 4: paid, 2: logged in, 1: anonymous
			int newState = payed ? 4 : (login ? 2 : 1);
			if (newState != networkState) {
				// trigger STATE CHANGED
				onNetworkStateChanged(networkState, newState);
				// Written after the callback so it can still compare against the old state.
				networkState = newState;
			}
		}
	}

}
