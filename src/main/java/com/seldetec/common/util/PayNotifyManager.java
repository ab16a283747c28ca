/*
 * Records the day of the user's first payment and uses it to allow a single upgrade prompt on that
 * same day. recordFirstPay is called from the payment polling when a first payment is detected.
 * shouldNotifyUpgrade compares today's start with the stored value and marks the prompt as shown,
 * so at most one call returns true. fetchHighProduct only forwards the request to ApiClient.
 */
package com.seldetec.common.util;

import android.content.Context;

import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;

/**
 * 充值提示中心
 */
public class PayNotifyManager {
    private static PayNotifyManager instance;

    private PayNotifyManager() {}

    public static PayNotifyManager getInstance() {
        if (instance == null) {
            synchronized (PayNotifyManager.class) {
                if (instance == null) {
                    instance = new PayNotifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 记录首日付费时间
     */
    public void recordFirstPay(final Context context) {
        // Stores the midnight timestamp of today as a Long, so it can be compared for equality
        // with a later getTodayStart value.
        PrefsHelper.put(context, "DATE_FIREST_PAY", TimeUtils.getTodayStart().getTime());
    }

    /**
     * 首次充值后是否对升级进行提示
     */
    public boolean shouldNotifyUpgrade(final Context context) {
        // Both values are day-start timestamps, so equality means "same calendar day as the first
        // payment"; the 0L default never matches.
        long today = TimeUtils.getTodayStart().getTime();
        long firstPayDate = (long) PrefsHelper.get(context, "DATE_FIREST_PAY", 0L);
        boolean hasNotified = (boolean) PrefsHelper.get(context, "HAS_NOTIFY_UPGRADE_AFTER_PLAY", false);
        // The flag is set before returning true and is never cleared here, so the prompt is
        // offered at most once per install.
        if (today == firstPayDate && !hasNotified) {
            PrefsHelper.put(context, "HAS_NOTIFY_UPGRADE_AFTER_PLAY", true);
            return true;
        }
        return false;
    }

    /**
     * Delegates to ApiClient and passes the callback through unchanged.
     */
    public void fetchHighProduct(Context context, JsonCallback callback) {
        ApiClient.getHighProduct(context, callback);
    }
}
