/*
 * Plays one exercise clip once its files are downloaded. onCreateView reads the clip and page tag
 * from the host activity's intent, queues the video and background music with their MD5 values on
 * CourseDownloadManager, and starts a debug polling loop. Download progress drives the donut view.
 * On finish, the music source is set on UrlPlayer and the cached video is played in VideoView; on
 * failure, the activity is closed. Preparation starts playback and the rolling tips, and
 * completion shows a two-button menu to leave or replay. playState links these listeners to
 * onResume.
 */
package com.seldetec.up.page.action;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.lesson.ExerciseClip;
import com.seldetec.common.util.DeviceIdUtils;
import com.seldetec.common.util.GlideLoader;
import com.seldetec.common.util.FileUtils;
import com.seldetec.up.R;
import com.seldetec.up.stat.AnalyticsManager;
import com.seldetec.up.common.widget.DonutProgress;
import com.seldetec.up.common.widget.PointTextView;
import com.seldetec.up.common.widget.RollingUpTextWidget;
import com.seldetec.up.download.CourseDownloadManager;
import com.seldetec.up.page.player.media.UrlPlayer;
import com.seldetec.up.page.player.ijk.widget.IjkPlayerConfig;
import com.seldetec.up.page.player.ijk.widget.VideoView;

import java.io.File;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ActionFragment extends Fragment implements View.OnClickListener {
    /**
     * Read from the intent in onCreateView and dereferenced there without a null check, so the
     * host intent must carry it under "action_model".
     */
    private ExerciseClip actionModel;

    private RollingUpTextWidget textWidget;
    private VideoView videoView;
    private View loadingLayout;
    private DonutProgress loadingProgress;
    private View pauseLayout;
    private View pauseLeftButton, pauseRightButton;
    private CourseDownloadManager downloader;

    // -1 before playback, 0 while playing, 2 once the video has completed
    private int playState = -1;
    /**
     * Last download fraction from onProgress, where 1 means complete. It is only read by the debug
     * loop.
     */
    private float progress;
    private TextView debugProgress;
    private View debugInfoLayout;
    private PointTextView loadingProgressText;
    /**
     * Plays the clip's background music alongside the video. The pause menu, the lifecycle methods
     * and replay pause and resume it.
     */
    private UrlPlayer playerController;
    private String fromPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action, container, false);
        // Compared with "from_page_course" in showPauseMenu to pick the leave button's wording.
        fromPage = getActivity().getIntent().getStringExtra("from_page");
        videoView = (VideoView) view.findViewById(R.id.action_video_view);
        videoView.setKeepScreenOn(true);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
        textWidget = (RollingUpTextWidget) view.findViewById(R.id.rollinguptextwidget);
        loadingLayout = view.findViewById(R.id.action_loading_layout);
        loadingProgress = (DonutProgress) view.findViewById(R.id.action_loading_progress);

        debugInfoLayout = view.findViewById(R.id.debug_info_layout);
        debugProgress = (TextView) view.findViewById(R.id.debug_progress);

        loadingProgressText = (PointTextView) view.findViewById(R.id.action_loading_progress_text);
        loadingProgressText.showDownloadingText(getString(R.string.point_downloading));

        pauseLayout = view.findViewById(R.id.pause_layout);
        pauseLeftButton = view.findViewById(R.id.pause_btn_left);
        pauseRightButton = view.findViewById(R.id.pause_btn_right);
        playerController = UrlPlayer.create(getActivity());

        ImageView bgImageView = (ImageView) view.findViewById(R.id.action_loading_bg);
        GlideLoader.loadResourceIntoImageView(getActivity(), R.drawable.action_loading_bg, bgImageView);

        pauseLeftButton.setOnClickListener(this);
        pauseRightButton.setOnClickListener(this);
        pauseLeftButton.setOnFocusChangeListener(focusListener);
        pauseRightButton.setOnFocusChangeListener(focusListener);

        // Must be read before the download map below, which dereferences its fields.
        actionModel = getActivity().getIntent().getParcelableExtra("action_model");

        downloader = CourseDownloadManager.create(getActivity(), downloadCallback);
        // Maps each file URL to its expected MD5. If video and bgm are the same string, the map
        // holds a single entry.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(actionModel.video, actionModel.videoMd5);
        hashMap.put(actionModel.bgm, actionModel.bgmMd5);
        // Downloads start at once; all results arrive through downloadCallback.
        downloader.downloadFiles(hashMap);

        // Kicks off the debug loop. Message 1 reschedules itself only while debugging is enabled,
        // so otherwise it runs once and stops.
        handler.sendEmptyMessage(1);

        AnalyticsManager.getInstance().sendEvent("page_create", "action");

        return view;
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Each pause button contains its own shadow view, which is visible only while that
            // button has focus.
            v.findViewById(R.id.pause_btn_image_shadow).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        }
    };

    private CourseDownloadManager.DownloadListener downloadCallback = new CourseDownloadManager.DownloadListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onPrepare() {

        }

        @Override
        public void onProgress(float result) {
            // Example: result 0.37 shows "37" and sets progress 3700 of 10000. The int cast
            // truncates, so 0.999 shows "99".
            loadingProgress.setMax(10000);
            String progressStr = String.valueOf((int) (result * 100));
            loadingProgress.setText(progressStr);
            loadingProgress.setProgress(10000 * result);
            progress = result;
        }

        @Override
        public void onFinish() {
            // The music source is set before the video starts. Video playback depends on
            // startVideo finding the cached file.
            UserOperationRecorder.getInstance().recordOperation("0s");
            if (playerController != null) {
                playerController.setSource(actionModel.bgm);
            }
            startVideo();
        }

        @Override
        public void onFailed(String retMsg) {
            // A failed download closes the activity, and onDestroy then cancels any remaining
            // downloads.
            FileUtils.showToast(getActivity(), retMsg);
            getActivity().finish();
        }
    };
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            mp.start();
            // Marks active playback so onResume knows to resume the video, music and tips.
            playState = 0;
            // Rolling tips start only when the clip has a non-empty tip list.
            if (actionModel != null && actionModel.tips != null && actionModel.tips.size() > 0) {
                textWidget.setTextList(actionModel.tips);
                textWidget.start();
            }
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            showPauseMenu();
            // A state of 2 keeps onResume from restarting playback behind the menu; showPauseMenu
            // has already paused the music.
            playState = 2;
            textWidget.reset();
        }
    };

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // 视频播放错误
            String userID = String.valueOf(UserSession.getUserId(getActivity()));
            // Reports the error code and the playback position at failure. Returning false leaves
            // this listener without handling the error, so VideoView's own error handling decides
            // what follows.
            AnalyticsManager.getInstance().reportLessonActionError(userID, actionModel.id, String.valueOf(what),
                    DeviceIdUtils.getDeviceId(getActivity()), String.valueOf(videoView.getCurrentPosition()));
            return false;
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (IjkPlayerConfig.isDebugEnabled()) {
                        debugInfoLayout.setVisibility(View.VISIBLE);
                        debugProgress.setText(String.valueOf(progress));
                        // Refreshes the debug text every 100 ms; onDestroy stops the loop by
                        // removing pending message 1.
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only events other than key-up act on the buttons; returning true consumes them, and
            // any other key or view returns false so normal handling continues.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // This listener is also attached to the video view, whose id matches
                        // neither button, so keys there fall through.
                        if (v.getId() == R.id.pause_btn_left) {
                            UserOperationRecorder.getInstance().recordOperation("0J");
                            AnalyticsManager.getInstance().sendEvent("action", "click_leave_lesson");
                            getActivity().finish();
                            return true;
                        } else if (v.getId() == R.id.pause_btn_right) {
                            replay();
                            AnalyticsManager.getInstance().sendEvent("action", "click_replay");
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    private void startVideo() {
        // Plays only from the locally cached, hash-named file. If it is missing, nothing happens
        // and the loading layout stays visible.
        File videoFile = FileUtils.getHashedFile(getActivity(), actionModel.video);
        if (videoFile != null && videoFile.exists()) {
            if (videoView != null) {
                loadingLayout.setVisibility(View.GONE);
                videoView.setVideoURI(Uri.parse(videoFile.getAbsolutePath()));
                // Attaching the key listener and taking focus lets D-pad keys reach the video
                // after loading finishes.
                videoView.setOnKeyListener(keyListener);
                videoView.requestFocus();
                videoView.start();
            }
        }
    }

    private void replay() {
        // Hiding the menu resumes the music before the video is reloaded from the cached file.
        hidePauseMenu();
        startVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserOperationRecorder.getInstance().recordOperation("0I");
        // Resumes only during active playback; -1 while downloading and 2 after completion leave
        // the screen as it is.
        if (playState == 0) {
            resumePlayback();
        }
    }

    private void resumePlayback() {
        if (videoView != null) {
            videoView.start();
            videoView.requestFocus();
        }
        if (playerController != null) {
            playerController.resume();
        }
        if (textWidget != null) {
            textWidget.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        // Finishing on every pause ends the session whenever the fragment leaves the foreground.
        getActivity().finish();
    }

    private void pausePlayback() {
        if (videoView != null) {
            videoView.pause();
        }
        if (playerController != null) {
            playerController.pause();
        }
        if (textWidget != null) {
            textWidget.pause();
        }
    }

    private void showPauseMenu() {
        // The menu is built only while all three views exist, since onDestroy nulls them. The
        // music is paused either way.
        if (pauseLayout != null && pauseLeftButton != null && pauseRightButton != null) {
            String pauseText = null;
            // A course caller gets "back to workout" wording; any other caller, including a
            // missing tag, gets "leave session".
            boolean isFromCourse = !TextUtils.isEmpty(fromPage) && "from_page_course".equals(fromPage);
            if (isFromCourse) {
                pauseText = getString(R.string.back_to_workout);
            } else {
                pauseText = getString(R.string.leave_session);
            }
            pauseLayout.setVisibility(View.VISIBLE);
            ((ImageView) pauseLeftButton.findViewById(R.id.pause_btn_image)).setImageResource(R.drawable.ic_quit_selector);
            ((TextView) pauseLeftButton.findViewById(R.id.pause_btn_title)).setText(pauseText);
            pauseLeftButton.setOnKeyListener(keyListener);
            // Focus lands on the leave button, so a remote user can confirm leaving with one key
            // press.
            pauseLeftButton.requestFocus();
            ((ImageView) pauseRightButton.findViewById(R.id.pause_btn_image)).setImageResource(R.drawable.ic_replay_selector);
            ((TextView) pauseRightButton.findViewById(R.id.pause_btn_title)).setText(R.string.replay);
            pauseRightButton.setOnKeyListener(keyListener);
        }
        if (playerController != null) {
            playerController.pause();
        }
    }

    private void hidePauseMenu() {
        if (pauseLayout != null) {
            pauseLayout.setVisibility(View.GONE);
        }
        if (playerController != null) {
            playerController.resume();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloader != null) {
            // Stops pending downloads so they do not continue after the screen is gone.
            downloader.cancelAll();
        }
        handler.removeMessages(1);
        // Nulling the views makes the null checks in pausePlayback, resumePlayback and
        // showPauseMenu skip them afterwards.
        videoView = null;
        textWidget = null;
        pauseLayout = null;
        pauseRightButton = null;
        pauseLeftButton = null;
    }

    @Override
    public void onClick(View v) {
        // The touch and click path, which records different operation codes ("0L", "0K") from the
        // key path in keyListener ("0J"), but performs the same replay or leave actions.
        switch (v.getId()) {
            case R.id.pause_btn_right:
                AnalyticsManager.getInstance().sendEvent("action", "click_replay");
                UserOperationRecorder.getInstance().recordOperation("0L");
                replay();
                break;
            case R.id.pause_btn_left:
                AnalyticsManager.getInstance().sendEvent("action", "click_leave_lesson");
                UserOperationRecorder.getInstance().recordOperation("0K");
                getActivity().finish();
                break;
        }
    }
}
