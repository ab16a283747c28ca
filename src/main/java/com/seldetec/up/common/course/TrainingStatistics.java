/*
 * Keeps running totals of calories, time and completed activities in preferences through
 * PrefsHelper. load reads the three totals, and add increases each of them by a new amount.
 */
package com.seldetec.up.common.course;

import android.content.Context;

import com.seldetec.common.util.PrefsHelper;

public class TrainingStatistics {

    public long calories;
    public long time;
    public long completedActivities;

    public TrainingStatistics() {
        // default
    }

    /**
     * Fills the three totals directly, without touching preferences.
     */
    public TrainingStatistics(long calories, long time, long completedActivities) {
        this.calories = calories;
        this.time = time;
        this.completedActivities = completedActivities;
    }

    public static TrainingStatistics load(Context context) {
        TrainingStatistics statistics = new TrainingStatistics();
        // Each key reads as 0L when nothing has been stored yet.
        statistics.calories = (long)PrefsHelper.get(context, "TRAINING_STATISTICS_CAL", 0L);
        statistics.time = (long)PrefsHelper.get(context, "TRAINING_STATISTICS_TIME", 0L);
        statistics.completedActivities = (long)PrefsHelper.get(context, "TRAINING_STATISTICS_COMP_ACT", 0L);
        return statistics;
    }

    public static void add(Context context, long newCal, long newTime, long newCompletedAct) {
        // Reads all three totals, then writes back the sums; for example, a stored 120 calories
        // plus a newCal of 30 is saved as 150.
        TrainingStatistics oldStats = load(context);
        PrefsHelper.put(context, "TRAINING_STATISTICS_CAL", oldStats.calories + newCal);
        PrefsHelper.put(context, "TRAINING_STATISTICS_TIME", oldStats.time + newTime);
        PrefsHelper.put(context, "TRAINING_STATISTICS_COMP_ACT", oldStats.completedActivities + newCompletedAct);
    }

}
