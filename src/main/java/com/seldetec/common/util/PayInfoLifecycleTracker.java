/*
 * Watches every activity through the application lifecycle callbacks and polls the user endpoint
 * every 3 seconds while the user is logged in and the resumed page is not in loopPages. Each poll
 * refreshes UserSession from the response and compares the stored pay count before and after the
 * refresh to detect a first payment, a renewal or a payment during the experience period. A
 * detected payment is recorded for analytics, the stacked payment pages on top of the activity
 * list are finished, the lottery switch is checked, and a PayStatusEvent is posted on the Otto bus
 * one second later. currentActivity, shared by all of these steps, is set on each resume, and
 * hiding the UI through onTrimMemory stops the polling.
 */
package com.seldetec.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.interceptor.RouteNavigator;
import com.seldetec.common.widget.Bus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Description： 用户活动的Activity 支付信息的收集
 * 定时器，用户活动Activity的做各种业务逻辑
 */
@SuppressWarnings("all")
public class PayInfoLifecycleTracker implements
        Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    public static String TAG = "UserPayInfoCallbacks";
    /**
     * Class names compared against record.className, which comes from getLocalClassName, when
     * finishPayPages decides which top pages to close after a payment.
     */
    public static List<String> finishablePages = new ArrayList<>();
    /**
     * Pages on which polling is stopped; resuming any other page starts it.
     */
    public static List<String> loopPages = new ArrayList<>();


    /**
     * Appended in onActivityCreated and removed in onActivityDestroyed, so the last element is the
     * most recently created live activity.
     */
    public List<ActivityRecord> activityRecords = new ArrayList<>();

    /**
     * The last resumed activity; it is not cleared on pause, so the poll and its callbacks keep
     * using it after the app is backgrounded until polling stops.
     */
    public Activity currentActivity;

    /**
     * The running poll subscriber, or an unsubscribed or null one when polling is off.
     */
    private PayPollingTask loopTask;

    /**
     * Static so the flag survives tracker instances; once set by a first payment it stays true for
     * the process.
     */
    private static boolean firstPaySeen = false;

    public static boolean isFirstPay() {
        return firstPaySeen;
    }

    static {

        finishablePages.add("com.obsalia.channel.page.WxLoginActivity");
        finishablePages.add("com.obsalia.channel.page.RealPayActivity");
        finishablePages.add("com.obsalia.channel.page.PayPackageActivity");
        finishablePages.add("com.seldetec.up.page.game.GameGuideActivity");
        finishablePages.add("com.obsalia.channel.page.FollowPubAccountActivity");

        loopPages.add("com.seldetec.up.page.player.PlayerActivity");
        loopPages.add("com.seldetec.up.page.action.ActionActivity");
        loopPages.add("com.seldetec.up.page.InfoActivity");
    }

    /**
     * Identifies an activity by its hashCode and holds it only weakly, so keeping the list does
     * not keep finished activities in memory.
     */
    private class ActivityRecord {
        public int activityHash;
        public String className;
        public WeakReference<Activity> activityRef;

        public ActivityRecord(Activity activity) {
            this.activityHash = activity.hashCode();
            this.className = activity.getLocalClassName();
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Compares stored hashes, so a fresh record built from the same activity equals the stored
         * one, which is what lets onActivityDestroyed remove the record with a newly built
         * instance.
         */
        @Override
        public boolean equals(Object obj) {

            if (this.activityHash == obj.hashCode()) {
                return true;
            }

            return false;
        }

        // 与 equals 保持一致，按 Activity 的哈希比较记录
        @Override
        public int hashCode() {
            return activityHash;
        }
    }


    /**
     * Subscriber for the Observable.interval started in startLoop; each tick triggers one
     * user-status request.
     */
    private class PayPollingTask extends Subscriber<Long> {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        /**
         * Ticks arrive on the main thread every 3000 ms; the value of aLong (0, 1, 2...) is not
         * used.
         */
        @Override
        public void onNext(Long aLong) {
            Log.i(TAG, "Loop running.");
            // The check also runs inside the callback below, because a response can arrive after
            // stopLoop has unsubscribed this task.
            if (!isUnsubscribed()) {
                if (currentActivity != null) {
                    ApiClient.getUser(
                            currentActivity,
                            String.valueOf(UserSession.getUserId(currentActivity)),
                            new JsonCallback() {
                                @Override
                                public void onError(int code, Throwable t) {
                                }

                                @Override
                                public void onSuccess(JSONObject response) {
                                    // A response carrying a "status" field is skipped and session
                                    // data is left unchanged.
                                    if (!PayPollingTask.this.isUnsubscribed() && response != null && !response.has("status")) {
                                        // 充值前有效期
                                        String oldExpireDate = UserSession.getExpiresIn(currentActivity);
                                        // 旧持久化的用户支付次数
                                        int oldPayCount = UserSession.getPayCount(currentActivity);
                                        // 根据用户状态接口记录的用户支付次数
                                        int newPayCount = 0;

                                        // The old expiry and pay count must be read before this
                                        // call, since it overwrites them with the server values.
                                        UserSession.updateFromLoginJson(currentActivity, response);
                                        // 是否是付费用户
                                        boolean isPayed = UserSession.isPayed(currentActivity);
                                        // 是否是体验期
                                        boolean isExperience = UserSession.isExperience(currentActivity);

                                        Log.i(TAG, "================");
                                        Log.i(TAG, "是否付费：" + isPayed);

                                        // 充值后有效期
                                        String newExpireDate = UserSession.getExpiresIn(currentActivity);
                                        newPayCount = UserSession.getPayCount(currentActivity);
                                        // 支付提示状态
                                        int payStatus = 256;

                                        if (isPayed) {
                                            Log.i(TAG, "本地次数：" + oldPayCount + ", 线上次数：" + newPayCount);
                                            // 当用户是初次付费
                                            if (oldPayCount == 0) {
                                                // A stored count of 0 with a paid session counts as
                                                // the first payment: status 4, the start time is now
                                                // and today is saved as the first-pay date.
                                                firstPaySeen = true;
                                                payStatus = 4;
                                                recordPayTime(false, oldExpireDate, newExpireDate, response);
                                                // 记录初次付费日期
                                                PayNotifyManager.getInstance().recordFirstPay(currentActivity);
                                            } else if (oldPayCount < newPayCount) { // 当用户已经付费过
                                                // Count grew for an already-paying user, so this is
                                                // a renewal: status 5, with the period starting from
                                                // the old expiry date when one was stored.
                                                payStatus = 5;
                                                recordPayTime(true, oldExpireDate, newExpireDate, response);
                                            }
                                            postPayStatus(new PayStatusEvent(payStatus));
                                        } else if (isExperience) { // 当用户处于体验期
                                            // A trial user whose pay count rose gets status 6; no
                                            // analytics session is recorded for this case.
                                            if (oldPayCount < newPayCount) {
                                                payStatus = 6;
                                                postPayStatus(new PayStatusEvent(payStatus));
                                            }
                                        }
                                    }

                                }
                            });
                }
            }

        }
    }

    /**
     * Called on every resume, so each page switch restarts or stops the 3-second poll.
     */
    private void checkActivityLoop(Activity activity) {
        String className = activity.getLocalClassName();
        // 列表中的页面停止轮询，其余页面启动轮询
        if (!loopPages.contains(className)) {
            startLoop();
        } else {
            stopLoop();
        }
    }

    /**
     * Sets loopTask to null only when it was still active, and swallows any error from
     * unsubscribing.
     */
    private void stopLoop() {
        try {
            if (loopTask != null && !loopTask.isUnsubscribed()) {
                loopTask.unsubscribe();
                loopTask = null;
                Log.i(TAG, "Loop stop.");
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The previous task is always cancelled first, so at most one interval is active even when
     * several pages resume in a row.
     */
    private void startLoop() {
        try {
            // 停止上一轮轮询任务
            if (loopTask != null && !loopTask.isUnsubscribed()) {
                loopTask.unsubscribe();
            }
            // 如果用户未登录，不启动轮询
            if (!UserSession.isLoggedIn(currentActivity)) {
                return;
            }
            // The first request fires 3000 ms after subscription, not immediately.
            loopTask = new PayPollingTask();
            Observable
                    .interval(3000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loopTask);
        } catch (Throwable e) {
        }
    }


    /**
     * TRIM_MEMORY_UI_HIDDEN is delivered when all of the app's UI leaves the screen, so polling
     * stops in the background and resumes on the next onActivityResumed.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            stopLoop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    /**
     * Only this method adds records, so activities created before this tracker was registered are
     * not in the list.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityRecords.add(new ActivityRecord(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i(TAG, "onActivityResumed " + activity.toString());
        currentActivity = activity;
        // 根据页面启动或停止轮询
        checkActivityLoop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.i(TAG, "onActivityPaused " + activity.toString());

    }


    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Removal relies on ActivityRecord.equals matching on the activity's hash.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        activityRecords.remove(new ActivityRecord(activity));
    }


    /**
     * Posted on the Otto bus with status 4, 5 or 6 as set in PayPollingTask.onNext.
     */
    public static class PayStatusEvent {
        public int status;

        public PayStatusEvent(int status) {
            this.status = status;
        }
    }

    /**
     * Builds a session info for analytics from the paid period and the last order price and hands
     * it to the Application if it implements SessionListener; it does nothing without a current
     * activity.
     */
    private void recordPayTime(boolean isSettingByWx, String oldExpireDate, String newExpireDate, JSONObject response) {

        if (null != currentActivity) {
            JSONObject lastOrderJson = response.optJSONObject("last_order");
            BaseAnalytics.SessionInfo info = new BaseAnalytics.SessionInfo();
            long pos;
            long dur;
            // Renewals start from the previous expiry date so the new period is counted from where
            // the old one ended; a first payment, or a renewal without a stored expiry, starts
            // now.
            if (isSettingByWx && !TextUtils.isEmpty(oldExpireDate)) {
                // 当用户是续费环节，起始时间为记录的过期时间
                pos = TimeUtils.parseTime("yyyy/MM/dd", oldExpireDate);
            } else {
                // 否则起始时间为当前时间
                pos = System.currentTimeMillis();
            }
            // Holds the parsed new expiry instant as parsed by TimeUtils, not a length of time.
            dur = TimeUtils.parseTime("yyyy/MM/dd", newExpireDate);

            info.positionMs = pos;
            info.durationMs = dur;
            // A price such as "29.9" is truncated to 29; a parse failure leaves info.price at its
            // default.
            if (lastOrderJson != null) {
                try {
                    String priceStr = lastOrderJson.optString("price");
                    double price = Double.parseDouble(priceStr);
                    info.price = (int) price;
                    // A price under 1, such as "0.5", truncates to 0 and is raised to 1.
                    if (info.price == 0) {
                        info.price = 1;
                    }
                } catch (Exception e) {
                }
            }
            Application application = currentActivity.getApplication();
            if (application instanceof BaseAnalytics.SessionListener) {
                ((BaseAnalytics.SessionListener) application).onSession(info);
            }
        }
    }

    /**
     * Opens the lottery page, titled with the current activity's title, only when the server
     * switch "lottery" is on; an error or an off switch just logs.
     */
    private void showLottery() {
        SwitchChecker.checkSwitch(currentActivity, "lottery", new SwitchChecker.SwitchCallback() {
            @Override
            public void onEnabled() {
                Log.i(TAG, "checkLottery 的开关是 开着");
                RouteNavigator.navigateToZpGame(currentActivity, currentActivity.getTitle().toString());
            }

            @Override
            public void onDisabled() {
                Log.i(TAG, "checkLottery 的开关是 关着");
            }
        });
    }

    /**
     * Walks activityRecords from the newest entry down to index 1 and collects the records while
     * their class names are in finishablePages, stopping at the first one that is not. For
     * example, [Main, Player, RealPay, PayPackage] collects PayPackage and RealPay, then stops at
     * Player. Collected activities are then finished if they are still alive.
     */
    private void finishPayPages() {
        List<ActivityRecord> activityRecordList = new ArrayList<>();
        // Collecting first and finishing afterwards keeps the list unchanged while it is being
        // iterated.
        for (int i = activityRecords.size() - 1; i > 0; i--) {
            ActivityRecord record = activityRecords.get(i);
            if (!finishablePages.contains(record.className)) {
                break;
            }
            activityRecordList.add(record);
        }

        for (ActivityRecord rec : activityRecordList) {
            Activity activity = rec.activityRef.get();
            if (activity != null) {
                Log.i(TAG, "finish Page : " + activity.toString());
                activity.finish();
            }
        }
    }

    /**
     * Runs only for a real payment status; pages are finished and the lottery check begins before
     * the event is delivered.
     */
    private void postPayStatus(PayStatusEvent event) {
        if (event.status == 256) {
            return;
        }
        finishPayPages();
        showLottery();
        // Delivers the event after a 1000 ms delay on the main thread, after the payment pages
        // have been asked to finish.
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "postPayStatus onCompleted ");

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "postPayStatus onError +" + e);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        Log.i(TAG, "postPayStatus postPayStatus onNext ");
                        Bus.getOttoBus().post(event);
                    }
                });

    }
}
