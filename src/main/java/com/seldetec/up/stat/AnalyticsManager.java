/*
 * A process-wide singleton that forwards page and event tracking to the Umeng SDK. initAnalytics
 * must run first. It pre-initialises the SDK once, keeps the application context and sets the
 * static ready flag. Until both the flag and the context are set, the three event methods drop
 * their events silently. The lifecycle callbacks forward each activity resume and pause to
 * MobclickAgent, so registering them with the Application covers session timing for every
 * activity.
 */
package com.seldetec.up.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.seldetec.common.util.BaseAnalytics;
import com.seldetec.common.util.ChannelUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager extends BaseAnalytics {
    /**
     * Created lazily by getInstance. sInitialized is static while mContext belongs to the
     * instance, and isReady needs both.
     */
    private static AnalyticsManager sInstance;
    private static boolean sInitialized;
    private Context mContext;

    private AnalyticsManager() {
        //do nothing
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static AnalyticsManager getInstance() {
        if (sInstance == null) {
            synchronized (AnalyticsManager.class) {
                if (sInstance == null) {
                    sInstance = new AnalyticsManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onActivityVisible(Activity activity) {
        super.onActivityVisible(activity);
        Log.i("stat_tag", "Umeng statistical , onResume() method.");
        MobclickAgent.onResume(activity);
    }

    @Override
    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume goes through onActivityVisible, so the base class's handling runs before
                // MobclickAgent.onResume.
                onActivityVisible(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                MobclickAgent.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    /**
     * In a non-debug build the full SDK setup runs on every call, not only the first. The preInit
     * block below runs in both modes but only until one attempt succeeds. A thrown exception
     * leaves the flag false, so a later call retries.
     */
    public void initAnalytics(Context context, String umeng, boolean debug) {
        if (!debug) {
            //开启统计错误日志收集
            MobclickAgent.setCatchUncaughtExceptions(true);

            //关闭日志输出
            UMConfigure.setLogEnabled(false);

            /**
             * 初始化统计组件
             */
            UMConfigure.init(context, umeng, ChannelUtils.getChannel(context), 2, "");

            //设置页面收集模式： 如果MobclickAgent.PageMode.AUTO，所有Activity的生命周期会自动被SDK收集：
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }
        if (!sInitialized) {
            // Keeping the application context means an activity passed in here is not held by the
            // singleton.
            mContext = context.getApplicationContext();
            try {
                String channel = ChannelUtils.getChannel(context);
                UMConfigure.preInit(mContext, umeng, channel);
                Log.i("stat_tag", "UMENG sdk init successfully with " + umeng + " , " + channel);
                sInitialized = true;
            } catch (Exception e) {
                sInitialized = false;
                Log.i("stat_tag", "UMENG sdk init failure with " + e.getMessage());
            }
        }
    }

    private boolean isReady() {
        return sInitialized && mContext != null;
    }

    /**
     * Copies the entries into a map in order, so a repeated key keeps its last value. A null
     * varargs array or an empty event id sends nothing.
     */
    public void onEventWithParams(String eventId, Map.Entry<String, String>... params) {
        if (!isReady() || TextUtils.isEmpty(eventId) || params == null)
            return;
        Map<String, String> infoMap = new HashMap<>();
        for (Map.Entry<String, String> param : params) {
            infoMap.put(param.getKey(), param.getValue());
        }
        Log.i("stat_tag", "Send a Umeng statistics : " + eventId + " === " + infoMap.toString());
        MobclickAgent.onEvent(mContext, eventId, infoMap);
    }

    @Override
    public void sendEvent(String eventId, String eventInfo) {
        if (!isReady() || TextUtils.isEmpty(eventId)) return;
        // An empty info falls back to the inherited userId, though the log line below still prints
        // the original eventInfo.
        String info = TextUtils.isEmpty(eventInfo) ? userId : eventInfo;
        Log.i("stat_tag", "Send a Umeng statistics : " + eventId + " === " + eventInfo);
        MobclickAgent.onEvent(mContext, eventId, info);
    }

    public void onEvent(String eventId) {
        if (!isReady() || TextUtils.isEmpty(eventId)) return;
        Log.i("stat_tag", "Send a Umeng statistics : " + eventId);
        MobclickAgent.onEvent(mContext, eventId);
    }


    /**
     * Unlike the event methods, the page calls are not gated on isReady, and both ignore their
     * context argument.
     */
    public void onPageStart(Context context, String pageName) {
        //页面埋点
        MobclickAgent.onPageStart(pageName);
    }

    public void onPageEnd(Context context, String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }
}
