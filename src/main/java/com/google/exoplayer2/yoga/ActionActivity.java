/*
 * Plays one action of a lesson that arrives as JSON in the launching intent. onCreate parses the
 * lesson, picks the action by index and downloads only that action. The download listener shows
 * progress and, once the download finishes, starts background music and startPlay. startPlay loads
 * the action's video and starts a 200 ms tick timer that plays voice cues at their offsets. When
 * the video completes, a mask with leave and replay buttons appears. Leaving the foreground pauses
 * everything and finishes the activity, and onDestroy releases the players and cancels downloads.
 */
package com.google.exoplayer2.yoga;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.lesson.ActionSegment;
import com.seldetec.common.lesson.LessonDetail;
import com.seldetec.common.lesson.YogaActionAudio;
import com.seldetec.common.util.GlideLoader;
import com.seldetec.common.util.FileUtils;
import com.seldetec.up.stat.AnalyticsManager;
import com.seldetec.up.common.widget.DonutProgress;
import com.seldetec.up.download.CourseDownloadManager;
import com.seldetec.up.download.FfconcatHelper;
import com.seldetec.up.download.PausableCountDownTimer;
import com.seldetec.up.page.dialog.FeedbackDialog;
import com.seldetec.up.page.player.model.item.Audio;
import com.seldetec.up.page.player.media.CachedAudioPlayer;
import com.seldetec.up.page.player.media.UrlPlayer;
import com.seldetec.up.page.player.ijk.widget.VideoView;
import com.google.exoplayer2.YogaMediaSource;
import com.letv.core.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ActionActivity extends Activity implements View.OnClickListener {

    /**
     * Lesson JSON, parsed into a LessonDetail in onCreate; if the extra is missing or empty, the
     * activity closes.
     */
    public static final String EXTRA_YOGA_MODEL = "EXTRA_YOGA_MODEL";
    /**
     * Defaults to -1 when absent; onCreate finishes if getAction returns null for the index.
     */
    public static final String EXTRA_YOGA_ACTION_INDEX = "EXTRA_YOGA_ACTION_INDEX";
    public static final String EXTRA_YOGA_FROM_PAGE = "EXTRA_YOGA_FROM_PAGE";
    /**
     * When EXTRA_YOGA_FROM_PAGE equals this value, the leave button and the back-press toast use
     * course wording.
     */
    public static final String FROM_PAGE_COURSE = "from_page_course";
    private static final int PLAY_STATUS_IDLE = -1;
    private static final int PLAY_STATUS_PLAYING = 0;
    private static final int PLAY_STATUS_PAUSING = 1;
    private static final int PLAY_STATUS_STOP = 2;

    public static final int TYPE_BGM = 1;
    public static final int TYPE_VIDEO = 2;

    private PowerManager.WakeLock mWakeLock;
    private boolean mIsPauseWithoutQuitting;
    /**
     * Time of the back press that last showed the exit toast; a second press within 2000 ms exits.
     */
    private long mExitTime;
    private Toast mToast;

    private int mPlayStatus = PLAY_STATUS_IDLE;
    private int mPlayingActionIndex = 0;

    private YogaMediaSource mMediaSource;

    private View mActionLoadingLayout;
    private DonutProgress mActionLoadingProgress;
    private View mPauseLayout;
    private View mPauseBtnLeft;
    private View mPauseBtnRight;

    private UrlPlayer mBgmAudioPlayer;
    private VideoView mVideoView;
    private LessonDetail mYogaLessonModel;
    private ActionSegment mPlayingAction;
    private PausableCountDownTimer mCountDownTimer;
    private CachedAudioPlayer mAudioPlayer;
    /**
     * Source of the last cue the timer played; it stops the same cue repeating on later ticks, and
     * replay clears it so the cues play again.
     */
    private String mLastAudioSource;
    private String mFromPage;
    private CourseDownloadManager mCourseDownloadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and shows the activity over the lock screen for as long as playback
        // runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is acquired only in resumeAll, with a timeout, and pauseAll releases it if
        // it is still held.
        if (pm != null) mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "actionlock");

        setContentView(R.layout.action_activity);

        // One toast is reused by showToast, so a new message replaces the shown text instead of
        // queuing another toast.
        mToast = Toast.makeText(ActionActivity.this, "", Toast.LENGTH_SHORT);
        mVideoView = (VideoView) findViewById(R.id.player_view);

        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setKeepScreenOn(true);
        mVideoView.setFocusable(true);
        mVideoView.requestFocus();
        // The shared key listener acts only on the two pause button ids, so for the video view it
        // returns false and key events pass on.
        mVideoView.setOnKeyListener(mOnKeyListener);

        mActionLoadingLayout = findViewById(R.id.action_loading_layout);
        mActionLoadingProgress = (DonutProgress) findViewById(R.id.action_loading_progress);

        mPauseLayout = findViewById(R.id.pause_layout);
        mPauseBtnLeft = findViewById(R.id.pause_btn_left);
        mPauseBtnRight = findViewById(R.id.pause_btn_right);
        mPauseBtnLeft.setOnKeyListener(mOnKeyListener);
        mPauseBtnRight.setOnKeyListener(mOnKeyListener);
        mPauseBtnLeft.setOnFocusChangeListener(mOnFocusChangeListener);
        mPauseBtnRight.setOnFocusChangeListener(mOnFocusChangeListener);
        mPauseBtnLeft.setOnClickListener(this);
        mPauseBtnRight.setOnClickListener(this);

        ImageView loadingBgIv = (ImageView) findViewById(R.id.action_loading_bg);
        GlideLoader.loadResourceIntoImageView(this, R.drawable.loading_bg, loadingBgIv);

        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, "no intent finish", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String modelJson = intent.getStringExtra(EXTRA_YOGA_MODEL);
        if (TextUtils.isEmpty(modelJson)) {
            Toast.makeText(this, "no intent finish", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Only a JSON parse failure is caught here; it leaves the model null so the check below
        // closes the activity.
        try {
            mPlayingActionIndex = intent.getIntExtra(EXTRA_YOGA_ACTION_INDEX, -1);
            mYogaLessonModel = new LessonDetail(new JSONObject(modelJson));
            mFromPage = intent.getStringExtra(EXTRA_YOGA_FROM_PAGE);
        } catch (JSONException e) {
            mYogaLessonModel = null;
        }
        if (mYogaLessonModel == null) {
            Toast.makeText(this, "mYogaLessonModel is null ", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mMediaSource = new YogaMediaSource(mYogaLessonModel);
        mCourseDownloadManager = CourseDownloadManager.create(this, mCourseDownloadListener);
        mPlayingAction = mYogaLessonModel.getAction(mPlayingActionIndex);
        if (mPlayingAction == null) {
            Toast.makeText(this, "no action finish", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Only the chosen action is downloaded; playback starts from the listener's onFinish, so
        // nothing plays before the download completes.
        List<ActionSegment> list = new ArrayList<>();
        list.add(mPlayingAction);
        mCourseDownloadManager.downloadCourses(list);
    }

    /**
     * Nulling the field lets setCountDown and later cancels tell that no timer is running.
     */
    private void cancelCountdown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Creates the background player once; later calls only set its source again.
     */
    public void playBgm() {
        if (mBgmAudioPlayer == null) {
            mBgmAudioPlayer = new UrlPlayer(this);
        }
        mBgmAudioPlayer.setSource(mYogaLessonModel.bgmUrl);
    }

    /**
     * Restarts the cue timer from zero before loading the video, so cue offsets are measured from
     * this call.
     */
    public void startPlay() {
        setCountDown();

        if (mVideoView != null && mMediaSource != null) {
            // Set the media source and play the media.
            mActionLoadingLayout.setVisibility(View.GONE);
            // Indexes the media source's action list with mPlayingActionIndex; mMediaSource was
            // built from the same lesson model as mPlayingAction.
            ActionSegment action = mMediaSource.getActions().get(mPlayingActionIndex);
            mVideoView.setVideoURI(FfconcatHelper.buildConcatUri(this, action));
        }
    }

    /**
     * hideFinishMask also resumes the background music, and clearing mLastAudioSource lets the
     * first cue play again.
     */
    public void replay() {
        hideFinishMask();
        mLastAudioSource = null;
        startPlay();
        mVideoView.start();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only stores the intent; the lesson and action chosen in onCreate stay as they are.
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mVideoView != null) {
            mVideoView.start();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so the check in onPause finishes the activity the next time it
        // is paused.
        mIsPauseWithoutQuitting = false;
        UserOperationRecorder.getInstance().recordOperation("0I");
        resumeAll();
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseAll();
        // mIsPauseWithoutQuitting is only ever set to false, so leaving the foreground always
        // finishes the activity.
        if (!mIsPauseWithoutQuitting) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pause the player view.
        if (mVideoView != null) {
            mVideoView.pause();
        }
        // Cancels rather than pauses the cue timer, so a later startPlay builds a new one that
        // counts from the start.
        cancelCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        // Nulled after release so the null checks in pauseVideo, resumeVideo and onStart skip the
        // view.
        mVideoView = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result, as when the request is interrupted, is treated the same as a denial.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showToast(R.string.storage_permission_denied);
            finish();
        }
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        if (mToast != null) {
            mToast.setText(message);
            mToast.show();
        }
    }

    /**
     * The background player is stopped, the cue player is released and pending downloads are
     * cancelled; the video view is left to onDestroy.
     */
    private void releaseResources() {
        // Release the player.
        cancelCountdown();
        if (mBgmAudioPlayer != null) {
            mBgmAudioPlayer.stop();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
        if (mCourseDownloadManager != null) {
            mCourseDownloadManager.cancelAll();
        }
    }

    private void pauseAll() {
        // isHeld is checked because release on a lock that is no longer held throws; the timed
        // acquire can expire on its own.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        pauseAllAudio();
        pauseVideo();
    }

    private void resumeAll() {
        if (mWakeLock != null) {
            // The timeout is in milliseconds, so this lock is held for 10 ms at most.
            mWakeLock.acquire(10L);
        }
        resumeAllAudio();
        resumeVideo();
    }

    private void pauseVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    private void resumeVideo() {
        if (mVideoView != null) {
            // Focus is restored so that the video view's key listener receives keys again.
            mVideoView.setFocusable(true);
            mVideoView.start();
            mVideoView.requestFocus();
        }
    }

    private void pauseBgm() {
        if (mBgmAudioPlayer != null) {
            mBgmAudioPlayer.pause();
        }
    }

    private void resumeBgm() {
        if (mBgmAudioPlayer != null) {
            mBgmAudioPlayer.resume();
        }
    }

    /**
     * Only background music is paused here; the cue player and the countdown keep their own state.
     */
    private void pauseAllAudio() {
        pauseBgm();
    }

    private void resumeAllAudio() {
        resumeBgm();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void hideFinishMask() {
        if (mPauseLayout != null) {
            mPauseLayout.setVisibility(View.GONE);
        }
        resumeBgm();
    }

    /**
     * Turns the pause layout into an end screen, with the left button to leave and the right to
     * replay, and focuses the left button for remote control.
     */
    private void showFinishMask() {
        if (mPauseLayout != null) {
            if (mPauseBtnLeft != null && mPauseBtnRight != null) {
                // Course wording is used only when mFromPage is exactly FROM_PAGE_COURSE; an empty
                // or any other value gives the leave-session text.
                String text = TextUtils.isEmpty(mFromPage) || !FROM_PAGE_COURSE.equals(mFromPage) ? getString(R.string.leave_session) : getString(R.string.back_to_workout);
                mPauseLayout.setVisibility(View.VISIBLE);
                ((ImageView) mPauseBtnLeft.findViewById(R.id.pause_btn_image)).setImageResource(R.drawable.ic_quit_selector);
                ((TextView) mPauseBtnLeft.findViewById(R.id.pause_btn_title)).setText(text);
                mPauseBtnLeft.setOnKeyListener(mOnKeyListener);
                mPauseBtnLeft.requestFocus();
                ((ImageView) mPauseBtnRight.findViewById(R.id.pause_btn_image)).setImageResource(R.drawable.ic_replay_selector);
                ((TextView) mPauseBtnRight.findViewById(R.id.pause_btn_title)).setText(R.string.replay);
                mPauseBtnRight.setOnKeyListener(mOnKeyListener);
            }
        }
        pauseBgm();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pause_btn_left:
                AnalyticsManager.getInstance().sendEvent("action", "click_leave_lesson");
                UserOperationRecorder.getInstance().recordOperation("0K");
                finish();
                break;
            case R.id.pause_btn_right:
                AnalyticsManager.getInstance().sendEvent("action", "click_replay");
                UserOperationRecorder.getInstance().recordOperation("0L");
                replay();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // mExitTime starts at 0, so the first press always warns. With presses at 0 ms and 1500 ms
        // the second press exits; at 0 ms and 2500 ms both presses warn.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            String text;
            if (getIntent() != null && !TextUtils.isEmpty(mFromPage) && FROM_PAGE_COURSE.equals(mFromPage)) {
                text = getString(R.string.exit_action_to_course);
            } else {
                text = getString(R.string.exit_action);
            }
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Handles every action except ACTION_UP, so a held Enter key repeats the handling with
            // each repeated key-down event.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    // press Enter key
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // For any other view the case falls through to default, and the key is not
                        // consumed.
                        if (v.getId() == R.id.pause_btn_left) {
                            UserOperationRecorder.getInstance().recordOperation("0J");
                            AnalyticsManager.getInstance().sendEvent("action", "click_leave_lesson");
                            finish();
                            return true;
                        } else if (v.getId() == R.id.pause_btn_right) {
                            replay();
                            AnalyticsManager.getInstance().sendEvent("action", "click_replay");
                            return true;
                        }
                    default:
                        break;
                }
            }
            return false;
        }
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Looks up the shadow inside the button whose focus changed, so each pause button
            // needs a child with this id.
            v.findViewById(R.id.pause_btn_image_shadow).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            showFinishMask();
            // Completion leaves the background music paused until replay resumes it.
            mPlayStatus = PLAY_STATUS_STOP;
        }
    };

    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            AnalyticsManager.getInstance().sendEvent("player", "result_video_play_error");
            // Only reports the error; returning false marks it as not handled.
            return false;
        }
    };
    private CourseDownloadManager.DownloadListener mCourseDownloadListener = new CourseDownloadManager.DownloadListener() {

        @Override
        public void onStart() {
            if (mActionLoadingLayout != null) {
                mActionLoadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void onProgress(float progress) {
            // Progress is a fraction from 0 to 1: 0.4567 shows the text "45" (truncated, not
            // rounded) and fills 4567 of 10000.
            mActionLoadingProgress.setMax(10000);
            int progressInt = (int) (progress * 100);
            String progressStr = String.valueOf(progressInt);
            mActionLoadingProgress.setText(progressStr);
            mActionLoadingProgress.setProgress(10000 * progress);
        }

        @Override
        public void onFinish() {
            UserOperationRecorder.getInstance().recordOperation("0s");
            // The background source is set before startPlay loads the video, so both begin from
            // the same finished download.
            playBgm();
            startPlay();
        }

        @Override
        public void onFailed(String reason) {
            // A failed download closes the activity after the reason is shown.
            FileUtils.showToast(ActionActivity.this, reason);
            finish();
        }
    };

    /**
     * Creates the cue player once, then replaces any running timer with a new one that lasts for
     * the action's duration and ticks every 200 ms.
     */
    private void setCountDown() {
        if (mAudioPlayer == null) {
            mAudioPlayer = new CachedAudioPlayer(this);
        }
        if (mPlayingAction != null) {
            cancelCountdown();
            mCountDownTimer = new PausableCountDownTimer(mPlayingAction.duration, 200, true) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Elapsed time is the duration minus the time remaining; with duration 60000
                    // and 54900 remaining, elapsed is 5100.
                    long time = mPlayingAction.duration - millisUntilFinished;
                    for (YogaActionAudio yogaAudio : mPlayingAction.getAudioElements()) {
                        long delta = time - yogaAudio.offset;
                        // A cue fires when elapsed is 0 to 200 ms past its offset, one tick wide.
                        // With offset 5000 and elapsed 5100, delta is 100, so the cue plays.
                        if (delta >= 0 && delta <= 200) {
                            // A cue is skipped when its source matches the last one played.
                            if (TextUtils.isEmpty(mLastAudioSource) || !mLastAudioSource.equals(yogaAudio.source)) {
                                // A cue is recorded as played only when it plays, so a cue due
                                // while the video is still preparing plays on the next tick.
                                if (mVideoView.isPlaying()) {
                                    mAudioPlayer.play(new Audio(yogaAudio.source, yogaAudio.source));
                                    mLastAudioSource = yogaAudio.source;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                }
            };
            mCountDownTimer.start();
        }
    }

    private void showFailedDialog(String content) {
        FeedbackDialog failedDialog = FeedbackDialog.newInstance(content);
        failedDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the dialog close even after the activity state is
                // saved; the activity then finishes.
                failedDialog.dismissAllowingStateLoss();
                ActionActivity.this.finish();
            }
        });
        failedDialog.show(getFragmentManager(), "failed");
        AnalyticsManager.getInstance().sendEvent("details", "details_show_feedback");
    }

    /**
     * Packs the three extras that onCreate reads; modelJson must parse as a lesson, and index must
     * select an action, or the activity closes with a toast.
     */
    public static void startThis(Activity activity, String modelJson, int index, String fromPage) {
        Intent intent = new Intent(activity, ActionActivity.class);
        intent.putExtra(EXTRA_YOGA_MODEL, modelJson);
        intent.putExtra(EXTRA_YOGA_ACTION_INDEX, index);
        intent.putExtra(EXTRA_YOGA_FROM_PAGE, fromPage);
        activity.startActivity(intent);
    }
}
