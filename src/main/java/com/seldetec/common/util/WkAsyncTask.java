/*
 * AsyncTask subclass whose executeParallel runs tasks on a shared, bounded thread pool on API 11
 * and above, and falls back to plain execute below that level. The pool size comes from the
 * processor count.
 */
package com.seldetec.common.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Customized AsyncTask that supports parallel task execution.
 */

public abstract class WkAsyncTask<Params, Progress, Result> extends
    AsyncTask<Params, Progress, Result> {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and at most 9 threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "WkAsyncTask #" + threadCount.getAndIncrement());
        }
    };

    /**
     * Capacity is 128. When the queue is full and all MAX_POOL_SIZE threads are busy,
     * DiscardPolicy drops the new task silently, so none of its callbacks run.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(128);

    /**
     * Threads above the core size exit after being idle for 1 second.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
        MAX_POOL_SIZE, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory,
        new ThreadPoolExecutor.DiscardPolicy());

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void executeParallel(Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }
}
