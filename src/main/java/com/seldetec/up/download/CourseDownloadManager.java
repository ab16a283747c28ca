/*
 * Downloads the media files of course segments, or of a url-to-md5 map, into hashed local files
 * with up to five requests in flight. A scan turns each url into a DownloadTask unless a matching
 * local file already exists, and fills pendingTasks. startDownloads then launches the first batch,
 * and each successful DownloadCallback pulls the next task until finishedCount reaches totalCount
 * and the listener gets onFinish. A failed request is retried on the next configured CDN host;
 * when none remains, the listener gets onFailed and the manager cancels itself. After cancelAll,
 * later download calls on the same instance return at once.
 */
package com.seldetec.up.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.http.callback.FileCallback;
import com.seldetec.common.lesson.ActionSegment;
import com.seldetec.common.lesson.YogaActionAudio;
import com.seldetec.common.util.BaseAnalytics;
import com.seldetec.common.util.FileUtils;
import com.seldetec.common.util.OnlineConfigManager;
import com.seldetec.common.util.WkAsyncTask;
import com.seldetec.up.R;
import com.seldetec.up.stat.AnalyticsManager;
import com.seldetec.up.common.api.ApiRequests;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import okhttp3.Call;

public class CourseDownloadManager {
    /**
     * Static so the instance logs and the static isMemoryAvailable check share one tag.
     */
    private static String logTag = "CourseDownloadManager";
    private List<ActionSegment> courseList;
    /**
     * Tasks not yet sent: a scan fills it and startNextDownload drains one per started request. It
     * is the only place isAlreadyQueued looks for duplicates.
     */
    private Queue<DownloadTask> pendingTasks;
    /**
     * Every enqueued call is kept here so cancelAll can cancel the ones still running.
     */
    private List<Call> activeCalls;
    private DownloadListener listener;
    /**
     * Held weakly so a pending download does not keep the caller's context reachable; each entry
     * point returns early once the context is gone.
     */
    private WeakReference<Context> contextRef;
    /**
     * Set when a batch starts, so the duration reported by onError covers the whole batch rather
     * than one file.
     */
    private long startTime = 0;
    /**
     * Fixed right after the scan; together with finishedCount it decides when onFinish fires and
     * drives the multi-file progress value.
     */
    private int totalCount;
    /**
     * Incremented only on success, so a file retried on another host counts once its retry
     * succeeds.
     */
    private int finishedCount;
    /**
     * Set only by cancelAll and never cleared, so every later entry point and callback stops
     * early.
     */
    private boolean cancelled;
    /**
     * CDN prefixes read once from the online config; list order is the fallback order in
     * tryNextHost. An entry matches only if it equals the url up to the first slash at or after
     * index 8, scheme included.
     */
    private List<String> allowedHosts;

    private CourseDownloadManager(Context context, DownloadListener listener) {
        this.pendingTasks = new LinkedList<>();
        this.activeCalls = new ArrayList<>();
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        allowedHosts = OnlineConfigManager.getInstance().getConfig().cdnUrls;
    }

    /**
     * Factory for the private constructor; the listener may be null, since every callback site
     * checks it.
     */
    public static CourseDownloadManager create(Context context, DownloadListener listener) {
        return new CourseDownloadManager(context, listener);
    }

    /**
     * Stops in-flight calls, drops queued tasks and the listener, and raises the cancelled flag,
     * so later success, progress or error callbacks report nothing and start no new requests.
     */
    public void cancelAll() {
        if (activeCalls.size() > 0) {
            for (Call call : activeCalls) {
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        }
        pendingTasks.clear();
        totalCount = 0;
        finishedCount = 0;
        listener = null;
        cancelled = true;
    }

    /**
     * 加入下载队列
     */
    @SuppressLint("StaticFieldLeak")
    public void downloadCourses(List<ActionSegment> courseList) {
        // A cancelled manager ignores new work.
        if (cancelled) {
            return;
        }
        final Context context = this.contextRef.get();
        if (context == null) {
            return;
        }
        // Stored on the instance because the background scan iterates this field, not the params
        // passed to executeParallel.
        this.courseList = courseList;
        if (this.courseList == null || this.courseList.isEmpty()) {
            return;
        }
        try {
            WkAsyncTask<List<ActionSegment>, Void, Void> scan = new WkAsyncTask<List<ActionSegment>, Void, Void>() {
                @Override
                protected Void doInBackground(List<ActionSegment>... params) {
                    long before = System.currentTimeMillis();
                    for (ActionSegment segment : CourseDownloadManager.this.courseList) {
                        List<YogaActionAudio> elements = segment.getElements();
                        if (elements != null && !elements.isEmpty())
                            for (YogaActionAudio action : elements) {
                                String url = action.url;
                                String md5 = action.md5;
                                // Urls already waiting in the queue are skipped, so a clip shared
                                // by several segments is downloaded once.
                                if (!TextUtils.isEmpty(url) && !isAlreadyQueued(url)) {
                                    // The local path is derived from the url, so an earlier
                                    // download of the same url is found in the same file.
                                    File dest = FileUtils.getHashedFile(context, url);
                                    if (dest != null) {
                                        if (dest.exists()) {
                                            try {
                                                String checkSum = FileUtils.md5OfFile(dest);
                                                // An existing file is kept when no md5 is expected
                                                // or its checksum equals the expected one. A file
                                                // whose checksum is empty or different is deleted
                                                // and queued again.
                                                if (!TextUtils.isEmpty(md5) && (TextUtils.isEmpty(checkSum) || !checkSum.equals(md5))) {
                                                    dest.delete();
                                                } else {
                                                    continue;
                                                }
                                            } catch (Exception e) {
                                                // If the checksum cannot be computed, the file is
                                                // left in place and not queued.
                                                e.printStackTrace();
                                                continue;
                                            }
                                        }

                                        pendingTasks.add(new DownloadTask(dest, url, md5));
                                    }
                                }
                            }
                    }
                    Log.d("SamLee --> ", "doInBackground()\n" + (System.currentTimeMillis() - before));
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Precedes the scan, so onPrepare comes before onStart or onFinish.
                    if (CourseDownloadManager.this.listener != null && !CourseDownloadManager.this.cancelled) {
                        CourseDownloadManager.this.listener.onPrepare();
                    }
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The batch size is taken only after the scan completes. An empty queue, where
                    // every file is already present and valid, goes straight to finishAll so the
                    // listener still gets onFinish.
                    CourseDownloadManager.this.totalCount = CourseDownloadManager.this.pendingTasks.size();
                    if (CourseDownloadManager.this.totalCount > 0) {
                        CourseDownloadManager.this.startTime = System.currentTimeMillis();
                        CourseDownloadManager.this.startDownloads();
                    } else {
                        CourseDownloadManager.this.finishAll();
                    }
                }
            };
            // Any exception while starting the scan is swallowed and no listener callback is made.
            scan.executeParallel(this.courseList);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Same scan as downloadCourses for a map of url to expected md5, but it runs on the calling
     * thread and sends no onPrepare.
     */
    public void downloadFiles(Map<String, String> files) {
        if (cancelled) {
            return;
        }
        final Context context = this.contextRef.get();
        if (context == null) {
            return;
        }
        if (files == null || files.size() <= 0) {
            return;
        }
        for (Map.Entry<String, String> entry : files.entrySet()) {
            String url = entry.getKey();
            String md5 = entry.getValue();
            if (!TextUtils.isEmpty(url) && !isAlreadyQueued(url)) {
                File dest = FileUtils.getHashedFile(context, url);
                if (dest != null) {
                    if (dest.exists()) {
                        try {
                            String checkSum = FileUtils.md5OfFile(dest);
                            if (!TextUtils.isEmpty(md5) && (TextUtils.isEmpty(checkSum) || !checkSum.equals(md5))) {
                                dest.delete();
                            } else {
                                continue;
                            }
                        } catch (Exception e) {
                            // Unlike the course scan, a checksum error falls through and the file
                            // is queued again.
                            e.printStackTrace();
                        }
                    }

                    pendingTasks.add(new DownloadTask(dest, url, md5));
                }
            }
        }
        totalCount = pendingTasks.size();
        if (totalCount > 0) {
            // startDownloads calls onStart.
            startTime = System.currentTimeMillis();
            startDownloads();
        } else {
            finishAll();
        }
    }

    /**
     * Starts at most five requests; the rest start one at a time as earlier ones succeed. Example:
     * with 8 tasks, 5 start now, and tasks 6, 7 and 8 start after the first three successes.
     */
    private void startDownloads() {
        if (null != listener && !cancelled) {
            listener.onStart();
        }
        for (int i = 0; i < totalCount && i < 5; ++i) {
            startNextDownload();
        }
    }

    /**
     * Takes the head of the queue and enqueues it. An empty queue is a no-op, which is how the
     * last successes stop the chain.
     */
    private synchronized void startNextDownload() {
        if (cancelled) {
            return;
        }
        DownloadTask task = pendingTasks.poll();
        if (task != null) {
            Log.d(logTag, "start download, url = " + task.url);
            Call call = ApiRequests.enqueueRequest(task.url.trim(), new DownloadCallback(task.file, task.md5, task.url.trim()));
            activeCalls.add(call);
        }
    }

    /**
     * Enqueues a task directly without touching pendingTasks or the counters, so a host retry
     * replaces the failed request instead of adding to totalCount.
     */
    private synchronized void startDownloadTask(DownloadTask task) {
        Call call = ApiRequests.enqueueRequest(task.url.trim(), new DownloadCallback(task.file, task.md5, task.url.trim()));
        activeCalls.add(call);
    }

    /**
     * Linear scan of pending tasks only; a url whose request is already in flight is not found.
     */
    private boolean isAlreadyQueued(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (DownloadTask task : pendingTasks) {
                if (url.equals(task.url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counters are reset after notifying, whether or not the listener was told.
     */
    private void finishAll() {
        if (null != listener && !cancelled) {
            listener.onFinish();
        }
        this.finishedCount = 0;
        this.totalCount = 0;
    }

    /**
     * Moves a failed task to the next CDN host and restarts it; returns false when no hosts are
     * configured or the list is exhausted. Index 8 skips the slashes of an https scheme. Example
     * with hosts [A, B]: a url starting with A is retried with A replaced by B, a url on an
     * unlisted host has its host replaced by A, and a url already on B yields false.
     */
    private boolean tryNextHost(DownloadTask task) {
        if (allowedHosts != null && !allowedHosts.isEmpty()) {
            int idx = TextUtils.indexOf(task.url, "/", 8);
            String host = TextUtils.substring(task.url, 0, idx);
            boolean match = false;
            int matchIdx;
            int nextIdx;
            for (matchIdx = 0; matchIdx < allowedHosts.size(); ++matchIdx) {
                if (allowedHosts.get(matchIdx).equals(host)) {
                    match = true;
                    break;
                }
            }
            // an unknown host falls back to the first configured one
            if (!match) {
                matchIdx = 0;
            }
            if (!match && matchIdx != 0) {
                return false;
            } else {
                if (match) {
                    nextIdx = matchIdx + 1;
                } else {
                    nextIdx = matchIdx;
                }
                if (nextIdx < allowedHosts.size()) {
                    String newHost = allowedHosts.get(nextIdx);
                    task.url = task.url.replace(host, newHost);
                    startDownloadTask(task);
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Maps a status code to a localized message. 600 has its own text, other codes of 500 and up
     * share one, 400 to 499 share another, and the rest get a generic one; for example 404 gives
     * the 400 text and 700 the 500 text. Returns an empty string once the context is gone.
     */
    private String getFailureMessage(int code) {
        Context ctx = contextRef.get();
        return ctx == null ? "" :
            (code == 600 ? ctx.getString(R.string.renew_failed_msg_600) :
                ((code >= 500) ? ctx.getString(R.string.renew_failed_msg_500) :
                ((code >= 400) ? ctx.getString(R.string.renew_failed_msg_400) :
                contextRef.get().getString(R.string.renew_failed_msg))));
    }

    /**
     * One per request; carries the trimmed url so a failure can be reported and retried on another
     * host.
     */
    private class DownloadCallback extends FileCallback {
        private String url;

        public DownloadCallback(File dest, String md5, String url) {
            super(dest, md5);
            this.url = url;
        }

        @Override
        public void onError(int code, Throwable e) {
            if (cancelled) {
                return;
            }
            // Analytics are sent only while the context is alive; the retry logic below runs
            // either way.
            Context ctx = contextRef.get();
            if (ctx != null) {
                AnalyticsManager.getInstance().onEventWithParams("download_failed2",
                        BaseAnalytics.makeEntry("url", url), BaseAnalytics.makeEntry("reason", e.getMessage()));
                long duration = System.currentTimeMillis() - startTime;
                AnalyticsManager.getInstance().reportDownloadFailure(UserSession.getUserId(ctx), url, expectedMd5, duration, e);
            }
            // The retry reuses this callback's file, url and expected md5, so tryNextHost starts
            // from the url that just failed, and each further failure moves one host along.
            DownloadTask createHttpTask = createRetryTask();
            if (!tryNextHost(createHttpTask)) {
                // onFailed must run before cancelAll, which clears the listener. cancelAll then
                // stops the remaining requests.
                if (CourseDownloadManager.this.listener != null) {
                    CourseDownloadManager.this.listener.onFailed(getFailureMessage(code));
                }
                CourseDownloadManager.this.cancelAll();
                Log.d(logTag, " download failed, url = " + url + " , " + "reason = " + e.getMessage());
            }
        }

        public DownloadTask createRetryTask() {
            return new DownloadTask(this.file, this.url, this.expectedMd5);
        }

        @Override
        public void onSuccess(File file) {
            onTaskFinished();
            Log.d(logTag, " download success, url = " + url);
        }

        /**
         * Counts a success and either ends the run or starts the next queued task, which keeps up
         * to five requests busy.
         */
        private synchronized void onTaskFinished() {
            ++finishedCount;
            if (finishedCount == totalCount) {
                finishAll();
            } else {
                startNextDownload();
            }
        }

        @Override
        public void onProgress(float percent) {
            if (null != listener && !cancelled) {
                // With one file, its own percent is passed on. With several, progress is finished
                // files over total and moves only on successes; for example, 2 of 5 done reports
                // 0.4 whatever the third file's percent is.
                if (totalCount == 1) {
                    listener.onProgress(percent);
                } else {
                    // 只有当onSuccess之后，finishedCount才会 + 1 ，即当前 percent 是不准的
                    float totalPercent = finishedCount / (float) totalCount;
                    listener.onProgress(totalPercent);
                }
            }
        }
    }

    /**
     * Passes when the free storage figure, divided by 1024 twice, is at least size plus 100; a
     * size of zero or less always passes. Example: 600 free and size 450 gives 600 >= 550, true;
     * size 550 gives false.
     */
    public static boolean isMemoryAvailable(int size) {
        long storage = FileUtils.getAvailableStorage();
        int sizeInMb = (int) (storage / 1024L / 1024L);
        boolean available = size <= 0 || sizeInMb >= size + 100;
        Log.d(logTag, "isMemorySizeAvailable = " + available + "courseSize = " + size);
        return available;
    }

    /**
     * Fields are mutable so tryNextHost can rewrite url in place before restarting the task.
     */
    public static class DownloadTask {
        public File file;
        public String url;
        public String md5;

        public DownloadTask(File dest, String url, String md5) {
            this.file = dest;
            this.url = url;
            this.md5 = md5;
        }
    }

    /**
     * Calls come in run order: onPrepare (course scans only), onStart when requests begin,
     * onProgress while they run, then onFinish or onFailed. onFinish also comes without onStart
     * when nothing needs downloading.
     */
    public interface DownloadListener {
        void onPrepare();

        void onStart();

        void onProgress(float percent);

        void onFinish();

        void onFailed(String msg);
    }
}
