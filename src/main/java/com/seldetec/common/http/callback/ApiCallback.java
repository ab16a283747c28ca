/*
 * Base for OkHttp callbacks that deliver network results as onSuccess, onError and onProgress
 * calls on the Android main thread. Subclasses implement onResponse and report through
 * postSuccess, postError and postProgress. Each of these queues a Runnable on a Handler bound to
 * the main Looper. onFailure is fixed here and cannot be overridden.
 */
package com.seldetec.common.http.callback;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class ApiCallback<T> implements Callback {
    protected MainThreadExecutor executor = new MainThreadExecutor();

    @Override
    public final void onFailure(Call call, IOException e) {
        // A cancelled call reports nothing; every other IOException, timeouts included, is
        // reported with code 404.
        if (!call.isCanceled()) {
            postError(404, e);
        }
    }

    protected void postError(int errorCode, Throwable throwable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onError(errorCode, throwable);
            }
        });
    }

    protected void postSuccess(T data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onSuccess((T) data);
            }
        });
    }

    protected void postProgress(float progress) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onProgress(progress);
            }
        });
    }

    public void onProgress(float progress) {

    }

    @UiThread
    public abstract void onError(int errorCode, Throwable throwable);
    public abstract void onSuccess(T data);

    public static class MainThreadExecutor implements Executor {
        /**
         * Each callback creates its own Handler on the main Looper, so its posted results run in
         * the order they were posted.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    }
}
