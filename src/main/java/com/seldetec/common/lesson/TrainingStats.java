/*
 * Holds a user's totals of calories, training time in seconds and completed actions. loadStats
 * reads them from preferences, and each format method joins a value with its unit string from
 * resources.
 */
package com.seldetec.common.lesson;

import android.content.Context;

import com.seldetec.common.R;
import com.seldetec.common.util.PrefsHelper;

public class TrainingStats {

    public long calories;
    public long time;
    public long actions;

    public TrainingStats(long calories, long time, long actions) {
        this.calories = calories;
        this.time = time;
        this.actions = actions;
    }

    public TrainingStats() {
    }

    // 用户统计卡路里数据
    public String formatCalories(Context context) {
        String unit = context.getString(R.string.history_cal_unit);
        return String.valueOf(calories) + unit;
    }

    // 用户统计训练时间数据
    public String formatTime(Context context) {
        String unitHour = context.getString(R.string.history_time_unit_hour);
        String unitMin = context.getString(R.string.history_time_unit_min);
        int seconds = (int) time;
        // Shows only hours once time reaches an hour and only minutes below that: 5400 seconds
        // gives 1 plus the hour unit, dropping the 30 minutes, and 1500 seconds gives 25 plus the
        // minute unit.
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        StringBuilder builder = new StringBuilder();
        if (h > 0) {
            builder.append(String.valueOf(h));
            builder.append(unitHour);
        } else {
            builder.append(String.valueOf(m));
            builder.append(unitMin);
        }
        return builder.toString();
    }

    public String formatActions(Context context) {
        String unit = context.getString(R.string.history_action_unit);
        return String.valueOf(actions) + unit;
    }

    public static TrainingStats loadStats(Context context) {
        // Each read passes 0L as the default value, and the three results fill a new
        // TrainingStats.
        long calories = (Long) PrefsHelper.get(context, "TRAINING_STATISTICS_CAL", 0L);
        long time = (Long) PrefsHelper.get(context, "TRAINING_STATISTICS_TIME", 0L);
        long actions = (Long) PrefsHelper.get(context, "TRAINING_STATISTICS_COMP_ACT", 0L);
        return new TrainingStats(calories, time, actions);
    }
}
