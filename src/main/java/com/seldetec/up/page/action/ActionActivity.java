/*
 * Hosts the exercise clip screen. start() puts the clip and the caller's page tag into the intent
 * as the "action_model" and "from_page" extras, which ActionFragment reads back from its host
 * activity's intent. onCreate keeps the screen on and shows it over the lock screen, and creates a
 * full wake lock that is held from onResume until onPause. Leaving with back takes two presses
 * within two seconds.
 */
package com.seldetec.up.page.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.seldetec.common.lesson.ExerciseClip;
import com.seldetec.up.R;

/**
 * Description：运动动作页面
 */
public class ActionActivity extends Activity {
    private PowerManager.WakeLock wakeLock;
    /**
     * Starts at 0, so the first back press always passes the two-second check and only shows the
     * toast.
     */
    private long lastBackPressTime;

    public static void start(Context context, ExerciseClip actionModel, String fromPage) {
        Intent intent = new Intent(context, ActionActivity.class);
        intent.putExtra("action_model", actionModel);
        intent.putExtra("from_page", fromPage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "actionlock");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null) {
            // Each acquire here is matched by the release in onPause, which keeps the lock's hold
            // count balanced across repeated resume and pause cycles.
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 ms (last 0) gives 10000 > 2000, so it shows the toast and
        // stores 10000. A press at t=11500 gives 1500, so the activity closes. A press exactly
        // 2000 ms later also closes it because the test is strict.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            String alert;
            // A missing extra gives null, which fails the equals test and selects the generic exit
            // message.
            boolean isFromCourse = getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("from_page")) && "from_page_course".equals(getIntent().getStringExtra("from_page"));
            if (isFromCourse) {
                alert = getString(R.string.exit_action_to_course);
            } else {
                alert = getString(R.string.exit_action);
            }
            Toast.makeText(this, alert, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
}
