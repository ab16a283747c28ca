package com.seldetec.common.page;

/**
 * Skeleton for page and page state manager
 */
public interface PageStateListener {

	/**
	 * Handle page messages
	 * @note called when page is active
	 */
	void onMessage(int messageId, Object args);

	/**
	 * Handle user state (login / paid) changes
	 */
	void onNetworkStateChanged(int oldState, int newState);

}
