/*
 * Handler that holds its owner weakly; ref.get() returns null once the owner is collected.
 */
package com.seldetec.common.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    protected WeakReference<T> ref;

    public WeakHandler(T ref) {
        this.ref = new WeakReference<T>(ref);
    }
}
