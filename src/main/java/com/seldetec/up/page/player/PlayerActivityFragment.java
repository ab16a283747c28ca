/*
 * Plays a workout course on a remote-controlled screen: the plan arrives as JSON in the launching
 * intent and is parsed into an ordered list of segments, and currentIndex walks through that list.
 * loadCurrentItem sets each segment up by its type: a cached video, a gap, a rest screen or a
 * countdown transition. For most segments a PausableCountDownTimer, not the media itself, decides
 * when the segment ends and drives the timed audio cues and on-screen widgets. The playState field
 * is shared by every listener and picks how keys and clicks act across the playing, paused,
 * finished and quit-mask screens. Calories, completed actions and training time are summed as
 * video segments end and are saved in onDestroy. onPause ends the activity unless another page was
 * opened on purpose.
 */
package com.seldetec.up.page.player;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.db.LessonOnlineHelper;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.lesson.ExerciseClip;
import com.seldetec.common.lesson.Lesson;
import com.seldetec.common.lesson.RecommendLesson;
import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.util.BaseAnalytics;
import com.seldetec.common.util.DeviceIdUtils;
import com.seldetec.common.util.PayNotifyManager;
import com.seldetec.common.widget.FocusAnimatorUtil;
import com.seldetec.common.widget.WkCardView;
import com.seldetec.common.util.FileUtils;
import com.seldetec.up.R;
import com.seldetec.up.stat.AnalyticsManager;
import com.seldetec.up.common.course.TrainingStatistics;
import com.seldetec.up.common.user.UserPrefs;
import com.seldetec.up.common.widget.NextPreviousDialog;
import com.seldetec.up.download.PausableCountDownTimer;
import com.seldetec.up.page.action.ActionActivity;
import com.seldetec.up.page.player.model.CoursePlan;
import com.seldetec.up.page.player.model.segment.GapSegment;
import com.seldetec.up.page.player.model.segment.MediaSegment;
import com.seldetec.up.page.player.model.segment.RestSegment;
import com.seldetec.up.page.player.model.segment.Segment;
import com.seldetec.up.page.player.model.segment.TransitionSegment;
import com.seldetec.up.page.player.model.segment.VideoSegment;
import com.seldetec.up.page.player.model.item.Audio;
import com.seldetec.up.page.player.model.item.Widget;
import com.seldetec.up.page.player.media.CachedAudioPlayer;
import com.seldetec.up.page.player.media.SoundEffects;
import com.seldetec.up.page.player.media.UrlPlayer;
import com.seldetec.up.page.player.ijk.widget.VideoView;

import java.io.File;
import java.util.List;

import org.json.JSONException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放视频
 */
public class PlayerActivityFragment extends Fragment {

    /**
     * Parsed course plan; its item list is what currentIndex, the skip logic and
     * totalDurationBefore index into. It is nulled in onDestroy.
     */
    private CoursePlan playlist;
    private Lesson lessonModel;
    /**
     * Position in playlist.getItems(). Only moveIndexForward and moveIndexBackward change it, and
     * only to a value they have checked to be in range.
     */
    private int currentIndex;
    /**
     * Segment at currentIndex, cached by loadCurrentItem. It stays null when initViews fails,
     * which resumePlayers checks before reading its type.
     */
    private Segment currentItem;
    /**
     * Read from the intent extra "mode" (default 0) and passed to the widget view and to the
     * lesson history; onResume records a different operation code for 0 and 1.
     */
    private int courseMode;
    // 0: playing, 1: paused, 2: finished, 3: quit mask shown.
    private int playState = -1;
    /**
     * Running totals for the session, raised only when a video segment's timer finishes.
     * totalTrainingTime is in whole seconds. They are written out once in onDestroy.
     */
    private long totalCalorie, completedActions, totalTrainingTime;
    /**
     * statsRecorded only gates the one-time background music source call in uiHandler. resumed is
     * true between onResume and onPause and makes updateProgress ignore ticks otherwise.
     * launchingExternal stops onPause from finishing the activity while a login or action page of
     * this app is in front.
     */
    private boolean statsRecorded, resumed, launchingExternal;
    /**
     * VIP recommendation kept while the login page is open, so onActivityResult can retry it.
     */
    private RecommendLesson pendingRecommend;

    /**
     * Main-thread handler used for delayed work: what 1 hides the skip hint, and what 3 sets the
     * background music source.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // hide hint view.
                    if (hintView != null) {
                        hintView.hide();
                    }
                    break;
                case 3: // set the source of the background player once.
                    // onResume posts message 3 every time it runs, so this flag makes only the
                    // first delivery set the source. onPause removes a message that has not yet
                    // been delivered.
                    if (!statsRecorded) {
                        playerController.setSource(playlist.getBgm());
                        statsRecorded = true;
                    }
                    break;
            }
        }
    };

    // this listener is for focus change on some widget.
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // One listener serves the pause, quit, feedback and recommendation widgets, so the
            // view id picks the focus effect.
            switch (view.getId()) {
                case R.id.pause_btn_left:
                case R.id.pause_btn_right:
                    // Pause buttons show their shadow image only while focused, rather than
                    // scaling.
                    view.findViewById(R.id.pause_btn_image_shadow).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                    break;
                case R.id.quit_btn_confirm:
                case R.id.quit_btn_cancel:
                case R.id.feedback_btn_normal:
                case R.id.feedback_btn_easy:
                case R.id.feedback_btn_hard:
                    // Uses the shared focus animator with the same argument 3 as the
                    // recommendation cards, so all mask buttons look alike when focused.
                    FocusAnimatorUtil.getFocusAnimator(view, 3).animateFocus(hasFocus, false);
                    break;
                case R.id.recommend_item_center:
                case R.id.recommend_item_left:
                case R.id.recommend_item_right:
                    // Recommendation cards also toggle their own indicator child, so each card
                    // layout must contain a view with id indicator.
                    FocusAnimatorUtil.getFocusAnimator(view, 3).animateFocus(hasFocus, false);
                    // show indicator
                    view.findViewById(R.id.indicator).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                    break;
            }
        }
    };

    // this listener is for widgets processed the click event from user.
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each branch first sends its analytics event and records its operation code, then
            // calls the state helper that changes playState.
            switch (view.getId()) {
                case R.id.widget_view: // pause playback if state is playing
                    // A tap on the widget overlay pauses only while playing, so taps on a mask
                    // already shown do nothing here.
                    if (playState == 0) {
                        pausePlayback();
                    }
                    break;
                case R.id.pause_btn_left: // resume playback if state is paused
                    if (playState == 1) {
                        AnalyticsManager.getInstance().sendEvent("player", "click_video_pause_mask_left_btn");
                        resumePlayback();
                    }
                    break;
                case R.id.pause_btn_right:
                    if (playState == 1) {
                        AnalyticsManager.getInstance().sendEvent("player", "click_video_pause_mask_right_btn");
                        UserOperationRecorder.getInstance().recordOperation("0z");
                        // The right pause button opens the action page for the current video
                        // segment. For a transition it uses the next video segment instead, which
                        // findNextActionItem may give as null; openActionPage accepts null.
                        switch (currentItem.getType()) {
                            case "video": // open action page, if it is action.
                                openActionPage((VideoSegment) currentItem);
                                break;
                            case "transition": // open action page for next action, if it is transition.
                                openActionPage(findNextActionItem());
                                break;
                        }
                    }
                    break;
                // The three feedback buttons differ only in their analytics event and operation
                // code; all of them end in the same toast and finish.
                case R.id.feedback_btn_normal: // response to feedback
                    AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_center_btn");
                    UserOperationRecorder.getInstance().recordOperation("0G");
                    finishWithFeedback();
                    break;
                case R.id.feedback_btn_easy: // response to feedback
                    AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_left_btn");
                    UserOperationRecorder.getInstance().recordOperation("0F");
                    finishWithFeedback();
                    break;
                case R.id.feedback_btn_hard: // response to feedback
                    AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_right_btn");
                    UserOperationRecorder.getInstance().recordOperation("0H");
                    finishWithFeedback();
                    break;
                case R.id.recommend_item_left:
                case R.id.recommend_item_center:
                case R.id.recommend_item_right: // open recommend page
                    // The card's tag is the RecommendLesson set when the card was bound; the
                    // analytics below read its id and name.
                    RecommendLesson recommend = (RecommendLesson) view.getTag();
                    // The same cards show on the finish screen (playState 2) and on the quit mask,
                    // so the state picks which event name is sent.
                    if (playState == 2) {
                        AnalyticsManager.getInstance().onEvent("PLAYER_FINISH_RECMD_CLICK");
                        AnalyticsManager.getInstance().onEventWithParams("PLAYER_FINISH_RECMD_CLICK_WITH_PARAM",
                                BaseAnalytics.makeEntry("id", recommend.id), BaseAnalytics.makeEntry("name", recommend.name));
                    } else {
                        AnalyticsManager.getInstance().onEvent("PLAYER_QUIT_RECMD_CLICK");
                        AnalyticsManager.getInstance().onEventWithParams("PLAYER_QUIT_RECMD_CLICK_WITH_PARAM",
                                BaseAnalytics.makeEntry("id", recommend.id), BaseAnalytics.makeEntry("name", recommend.name));
                    }
                    UserOperationRecorder.getInstance().recordOperation("0D");
                    openRecommend(recommend);
                    break;
                // Confirming the quit ends the course at once; no feedback toast is shown.
                case R.id.quit_btn_confirm:
                    AnalyticsManager.getInstance().sendEvent("player", "click_video_quit_mask_left_btn");
                    UserOperationRecorder.getInstance().recordOperation("0B");
                    finishCourse();
                    break;
                // Cancel goes back to playing through resumePlayback, which hides the quit mask
                // and sets playState back to 0.
                case R.id.quit_btn_cancel:
                    AnalyticsManager.getInstance().sendEvent("player", "click_video_quit_mask_right_btn");
                    UserOperationRecorder.getInstance().recordOperation("0C");
                    resumePlayback();
                    break;
            }
        }
    };

    // this listener is for widgets processed the key event from user.
    private OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only key releases are acted on. Key presses always return false and keep their
            // default handling, so focus still moves between mask buttons.
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    // Close and stop keys end the course from any view that has this listener,
                    // whatever the play state.
                    case KeyEvent.KEYCODE_MEDIA_CLOSE:
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        // stop and finish.
                        finishCourse();
                        handled = true;
                        break;
                    default:
                        // On the video view the keys mean different things when playing and when
                        // paused. In other states nothing is handled here.
                        if (view.getId() == R.id.video_view) { // for video view
                            // While playing, centre, enter and pause keys pause; back opens the
                            // quit mask instead of leaving; left and right skip to the previous or
                            // next segment.
                            if (playState == 0) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_DPAD_CENTER:
                                    case KeyEvent.KEYCODE_ENTER:
                                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                        pausePlayback();
                                        handled = true;
                                        break;
                                    case KeyEvent.KEYCODE_BACK:
                                        showQuitMask();
                                        handled = true;
                                        break;
                                    // Skips made here pass manually = true, so the skip logic
                                    // jumps over whole exercise groups, pauses the background
                                    // music and shows the hint.
                                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                    case KeyEvent.KEYCODE_DPAD_LEFT:
                                        skipToPrevious(true);
                                        UserOperationRecorder.getInstance().recordOperation("0v");
                                        handled = true;
                                        break;
                                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                                        skipToNext(true);
                                        UserOperationRecorder.getInstance().recordOperation("0w");
                                        handled = true;
                                        break;
                                }
                            } else if (playState == 1) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK:
                                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                                        resumePlayback();
                                        handled = true;
                                        break;
                                }
                            }
                        } else if (view.getId() == R.id.pause_btn_left || view.getId() == R.id.pause_btn_right) {
                            // On the pause buttons, play resumes only when paused. Back resumes
                            // when paused (2 means finished, where it ends the course). The key is
                            // marked handled in every state.
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    if (playState == 1) {
                                        resumePlayback();
                                    }
                                    handled = true;
                                    break;
                                case KeyEvent.KEYCODE_BACK:
                                    if (playState == 1) {
                                        AnalyticsManager.getInstance().sendEvent("player", "click_video_pause_mask_back");
                                        resumePlayback();
                                    } else if (playState == 2) {
                                        AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_back");
                                        finishCourse();
                                    }
                                    handled = true;
                                    break;
                            }
                        } else if (view.getId() == R.id.quit_btn_confirm || view.getId() == R.id.quit_btn_cancel) {
                            // Back or play on either quit button cancels the quit and resumes, the
                            // same as pressing cancel.
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                case KeyEvent.KEYCODE_BACK:
                                    resumePlayback();
                                    handled = true;
                                    AnalyticsManager.getInstance().sendEvent("player", "click_video_quit_mask_back");
                                    break;
                            }
                        } else if (view.getId() == R.id.recommend_item_center
                                || view.getId() == R.id.recommend_item_left || view.getId() == R.id.recommend_item_right) {
                            // On the cards, back or play resumes when the quit mask is up (state
                            // 3). Back ends the course on the finish screen (state 2).
                            if (playState == 3 && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                                            keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ||
                                            keyCode == KeyEvent.KEYCODE_BACK)) {
                                AnalyticsManager.getInstance().sendEvent("player", "click_video_quit_mask_back");
                                resumePlayback();
                                handled = true;
                            } else if (playState == 2 && keyCode == KeyEvent.KEYCODE_BACK) {
                                AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_back");
                                finishCourse();
                                handled = true;
                            }
                        } else if (view.getId() == R.id.feedback_btn_easy ||
                                view.getId() == R.id.feedback_btn_normal ||
                                view.getId() == R.id.feedback_btn_hard) {
                            // On a feedback button any released key ends the course. No feedback
                            // toast is shown.
                            AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_back");
                            finishCourse();
                            handled = true;
                        }
                }
            }
            // Returning false lets the view's default key handling run, for example focus moves
            // with the arrow keys.
            return handled;
        }
    };

    // VideoView#OnPreparedListener
    // when the video player is prepared done, this callback will be invoked to start play.
    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(final IMediaPlayer mediaPlayer) {
            // A finished course ignores a late prepare, so the finish screen stays without a
            // restarted video or timer.
            if (playState == 2) { // if the course playing is finished.
                // do nothing...
                return;
            }
            // The code below still starts the player and a new timer, so when the user paused
            // while the video was loading, the delayed pausePlayers stops them again. It runs
            // after the new timer is stored in the field and pauses that timer.
            if (playState == 1) { // if the course playing is paused
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pausePlayers();
                    }
                }, 500);
            }
            // A timer left from before is cancelled so two timers cannot both call skipToNext for
            // one segment.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The segment's own duration, not the video length, sets how long the segment lasts;
            // ticks every 200 ms, and millisUntilFinished is the remaining time.
            countDownTimer = new PausableCountDownTimer(currentItem.getDuration(), 200, true) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // updateProgress turns the remaining time into elapsed time to fire audio cues
                    // and widgets. The seek bar gets the time played across the whole course, not
                    // just this segment.
                    updateProgress(millisUntilFinished);
                    // update progress bar.
                    widgetView.setSeekBarProgress(totalDurationBefore(currentItem.getDuration() - millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // Stats are added before the index moves, so accumulateStats reads the segment
                    // whose timer just ended.
                    accumulateStats();
                    // The last item ends the course: players pause, the finish layout shows,
                    // playState becomes 2, and a history entry with value 100 is uploaded with a
                    // callback that ignores the result.
                    if (currentIndex == playlist.getItems().size() - 1) { // first, check if it is finished.
                        pausePlayers();
                        showFinishLayout();
                        AnalyticsManager.getInstance().onEvent("player_course_finished");
                        UserOperationRecorder.getInstance().recordOperation("1a");
                        playState = 2;

                        // Builds the history record from the lesson for the current course mode.
                        LessonHistoryModel history = lessonModel.getLessonHistory(courseMode, 100);
                        LessonOnlineHelper.uploadLocalLessons(getActivity(), history, LessonOnlineHelper.noopCallback());
                    } else {
                        Log.d("gemini", "  OnPreparedListener  onFinish()");
                        // An automatic advance (manually = false) moves exactly one item forward,
                        // with no hint and no pause of the background music.
                        skipToNext(false); // skip to next item automatically
                    }
                }

                @Override
                public void onCancel() {
                }
            };

            // The timer starts before the media, so the segment's time is counted from prepare.
            countDownTimer.start();
            // Looping keeps the video running when the clip is shorter than the segment, since the
            // timer alone ends the segment.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    };

    // this callback will handle the error happen in VideoView.
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
            // Reports the failure with user, lesson, error code and device id; the video name sent
            // is the segment index as text, for example "3".
            AnalyticsManager.getInstance().sendEvent("player", "result_video_play_error");
            String userId = String.valueOf(UserSession.getUserId(getActivity()));
            String lessonId = lessonModel.id;
            String errCode = String.valueOf(what);
            String deviceId = DeviceIdUtils.getDeviceId(getActivity());
            String videoName = String.valueOf(currentIndex);
            AnalyticsManager.getInstance().reportLessonPlayError(userId, lessonId, errCode, deviceId, videoName);
            // Returning false tells the player the error was not handled here.
            return false;
        }
    };

    /**
     * Views found in initViews. videoView is the focus target while playing, and widgetView and
     * transitionView show the overlays for video and non-video segments.
     */
    private VideoView videoView;
    private PlayerWidgetView widgetView;
    private PlayerTransitionView transitionView;

    private View pauseLayout;
    private TextView pauseTitleText;
    private View pauseTitle;
    private View pauseLeftButton, pauseRightButton;
    @Nullable
    private View quitLayout;

    /**
     * playerController plays the background music; effectPlayer plays the timed audio cues of a
     * segment; coachVoice is handed to the widget and transition views for spoken prompts.
     */
    private UrlPlayer playerController;
    /**
     * Created together with playerController in initViews, so the null check on playerController
     * in pausePlayers and onDestroy covers this one too.
     */
    private CachedAudioPlayer effectPlayer;
    private SoundEffects coachVoice;
    @Nullable
    private PausableCountDownTimer countDownTimer;
    // hint view used in user press skip next button and skip previous button.
    private NextPreviousDialog hintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews does all setup and starts the first segment before the view is returned.
        View containerView = initViews(getActivity(), inflater.inflate(R.layout.fragment_player, container, false));
        AnalyticsManager.getInstance().sendEvent("page_create", "player");
        return containerView;
    }

    private View initViews(Context context, View containerView) {
        // The intent carries the plan JSON, the lesson model with its recommendations and clips,
        // and the course mode.
        Intent intent = getActivity().getIntent();

        // A plan that fails to parse finishes the activity and returns before any player is
        // created and before playState leaves -1. So onResume skips resumePlayers, and
        // pausePlayers and onDestroy skip their player calls.
        try {
            playlist = new CoursePlan(intent.getStringExtra("EXTRA_PLAYER_MODEL"));
        } catch (JSONException e) {
            e.printStackTrace();
            getActivity().finish();
            Toast.makeText(getActivity(), "player model init failed.", Toast.LENGTH_LONG).show();
            return containerView;
        }
        // get recommend information.
        lessonModel = getActivity().getIntent().getParcelableExtra("model");

        // Read before the widget view is configured, which needs the mode.
        courseMode = intent.getIntExtra("mode", 0);

        // initialize audio and video engine.
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Profiling begins here and is ended by native_profileEnd in onDestroy.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // All three audio helpers are created before loadCurrentItem, which may pause or resume
        // the background player at once.
        playerController = UrlPlayer.create(context);
        effectPlayer = CachedAudioPlayer.create(context);
        coachVoice = SoundEffects.getInstance(context);

        transitionView = (PlayerTransitionView) containerView.findViewById(R.id.transition_view);

        // The video view takes the first focus, so remote keys reach keyListener while playing.
        videoView = (VideoView) containerView.findViewById(R.id.video_view);
        videoView.setOnErrorListener(errorListener);
        videoView.setKeepScreenOn(true);
        videoView.setFocusable(true);
        videoView.requestFocus();

        widgetView = (PlayerWidgetView) containerView.findViewById(R.id.widget_view);
        widgetView.setCourseMode(courseMode);
        widgetView.setKeepScreenOn(true);

        pauseLayout = containerView.findViewById(R.id.pause_layout);
        pauseTitleText = (TextView) containerView.findViewById(R.id.pause_title_textview);
        pauseTitle = containerView.findViewById(R.id.pause_title);
        pauseLeftButton = containerView.findViewById(R.id.pause_btn_left);
        pauseRightButton = containerView.findViewById(R.id.pause_btn_right);

        // Keys are listened for only on the video view and the pause buttons here; showQuitLayout
        // adds the listener to the quit mask buttons later.
        pauseLeftButton.setOnKeyListener(keyListener);
        pauseRightButton.setOnKeyListener(keyListener);
        pauseLeftButton.setOnFocusChangeListener(focusListener);
        pauseRightButton.setOnFocusChangeListener(focusListener);
        videoView.setOnKeyListener(keyListener);
        widgetView.setOnClickListener(clickListener);
        pauseLeftButton.setOnClickListener(clickListener);
        pauseRightButton.setOnClickListener(clickListener);

        // The hint dialog is built once and reused by both skip directions.
        hintView = new NextPreviousDialog(context);

        widgetView.setCourseTitle(playlist.getName());

        // The widget view gets the whole item list before any item is loaded.
        widgetView.setItemData(playlist.getItems());

        // Set before loadCurrentItem so that the first prepare callback starts playback rather
        // than treating the course as paused or finished.
        playState = 0;

        // Starts at index 0, the field's default value.
        loadCurrentItem();

        return containerView;
    }

    /**
     * A null recommendation is ignored, which also covers onActivityResult running with nothing
     * pending.
     */
    private void openRecommend(RecommendLesson recommendLesson) {
        if (recommendLesson != null) {
            // A VIP lesson needs a logged-in user, so the login page is opened with request code
            // 519 and the lesson kept in pendingRecommend. launchingExternal stops onPause from
            // ending this page meanwhile.
            if (recommendLesson.vip && !UserSession.isLoggedIn(getActivity())) {
                launchingExternal = true;
                pendingRecommend = recommendLesson;
                NavigationRouter.canOpenLogin(getActivity(), 519);
            } else {
                // Otherwise the chosen lesson is handed back to the caller as result code 700 with
                // the "recommend_model" extra, and this page closes.
                Intent intent = new Intent();
                intent.putExtra("recommend_model", recommendLesson);
                getActivity().setResult(700, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. A result of 771 retries the
        // pending recommendation, and the login state is checked again there.
        if (resultCode == 771) {
            openRecommend(pendingRecommend);
        }
    }

    // open the action page for the action of the given exercise, if the lesson has it.
    private void openActionPage(VideoSegment exercise) {
        // Does nothing when there is no segment or the lesson has no clip for its action id.
        if (exercise != null) {
            String actionId = exercise.getTeActionId();
            ExerciseClip clip = lessonModel.findClip(actionId);
            if (clip != null) {
                // Flag set before the new page opens, so the onPause that follows keeps this
                // activity alive.
                launchingExternal = true;
                ActionActivity.start(getActivity(), clip, "from_page_course");
                AnalyticsManager.getInstance().onEvent("player_goto_action_page");
            }
        }
    }

    // skip to the next action item or transition item.
    private boolean moveIndexForward(boolean manually) {
        // Automatic advances always go one step. Manual ones from a transition jump past the whole
        // exercise that follows.
        int temp = 0;
        if (manually) {
            // Only a manual skip from a transition is special. Skips from video, gap and rest
            // segments move one step.
            if (currentItem.getType().equals("transition")) {
                // Two transitions in a row: step to the next one. Otherwise the target is the item
                // just after the next video. Example: items [transition, gap, video, rest] at
                // index 0 give index 3.
                if (currentIndex + 1 < playlist.getItems().size() &&
                        playlist.getItems().get(currentIndex + 1).getType().equals("transition")) {
                    temp = currentIndex + 1;
                } else {
                    for (int i = currentIndex + 1; i < playlist.getItems().size(); i++) {
                        if (playlist.getItems().get(i).getType().equals("video")) {
                            temp = i + 1;
                            break;
                        }
                    }
                }
            } else {
                temp = currentIndex + 1;
            }
        } else {
            // The caller passes manually = false when a timer or transition ends, so one step at a
            // time walks every item in order.
            temp = currentIndex + 1;
        }

        // An index past the end leaves currentIndex as it was and returns false, which the caller
        // shows as the last-item toast.
        if (temp < playlist.getItems().size()) {
            currentIndex = temp;
            return true;
        } else {
            return false;
        }
    }

    // skip to the next action or transition.
    private synchronized void skipToNext(boolean manually) {
        Log.d("gemini", " playNext()  mCurrItemIndex = " + currentIndex);

        // Returning early leaves the current segment and its timer running.
        if (!moveIndexForward(manually)) {
            FileUtils.showToastResId(getActivity(), R.string.last_already);
            return;
        }

        if (manually) {
            AnalyticsManager.getInstance().sendEvent("player", "click_play_next");
        }

        // The old timer is cancelled before the new segment loads, so its onFinish cannot fire a
        // second advance.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Clears cues still playing from the segment being left.
        if (effectPlayer != null) {
            effectPlayer.reset();
        }

        // Manual skips pause the background music. A video segment resumes it in loadCurrentItem,
        // and a rest segment pauses it anyway.
        if (manually && playerController != null && playerController.isPlaying()) {
            playerController.pause();
        }

        // No hint is shown when landing on the last item.
        if (manually && currentIndex != playlist.getItems().size() - 1) {
            showNextHint();
        }

        // Builds the new segment's view and, for rest and transition segments, its timer.
        loadCurrentItem();
    }

    // move the index to the previous action or transition.
    private boolean moveIndexBackward(boolean manually) {
        // At index 0 nothing moves. Otherwise manual skips look back for the start of the previous
        // group, and automatic ones step back one item.
        int temp = 0;
        if (currentIndex == 0) {
            return false;
        }
        if (manually) {
            // From a transition, go back to the nearest earlier item that is not a video, for
            // example the rest or transition before the last exercise.
            if (currentItem.getType().equals("transition")) {
                for (int i = currentIndex - 1; i >= 0; i--) {
                    if (!playlist.getItems().get(i).getType().equals("video")) {
                        temp = i;
                        break;
                    }
                }
            } else if (currentItem.getType().equals("rest")) {
                // From a rest, go to the item just before the previous video. Example:
                // [transition, video, rest] at index 2 gives index 0. If that video is item 0 the
                // target is -1, which fails below.
                for (int i = currentIndex - 1; i >= 0; i--) {
                    if (playlist.getItems().get(i).getType().equals("video")) {
                        temp = i - 1;
                        break;
                    }
                }
            } else {
                // From a video or a gap, stop on an earlier rest, or on the item before the
                // nearest earlier video (index 0 when that video is first).
                for (int i = currentIndex - 1; i >= 0; i--) {
                    if (playlist.getItems().get(i).getType().equals("rest")) {
                        // Landing on a rest restarts that rest countdown.
                        temp = i;
                        break;
                    } else if (playlist.getItems().get(i).getType().equals("video")) {
                        if (i == 0) {
                            temp = 0;
                        } else {
                            temp = i - 1;
                        }
                        break;
                    }
                }
            }
        } else {
            // One step back, which is safe here because index 0 already returned above.
            temp = currentIndex - 1;
        }

        // A negative target leaves currentIndex alone and returns false, so the caller shows the
        // first-item toast.
        if (temp >= 0) {
            currentIndex = temp;
            return true;
        } else {
            return false;
        }
    }

    // skip to the previous action or transition.
    private synchronized void skipToPrevious(boolean manually) {
        // Same order of steps as skipToNext, but with the first-item toast and the previous hint.
        if (!moveIndexBackward(manually)) {
            FileUtils.showToastResId(getActivity(), R.string.first_already);
            return;
        }

        if (manually) {
            AnalyticsManager.getInstance().sendEvent("player", "click_play_previous");
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (effectPlayer != null) {
            effectPlayer.reset();
        }

        if (manually && playerController != null && playerController.isPlaying()) {
            playerController.pause();
        }

        // No hint when landing on the first item.
        if (manually && currentIndex != 0) {
            showPreviousHint();
        }

        // Reloads from the new index. A video segment gets a fresh timer from its prepare
        // callback.
        loadCurrentItem();
    }

    // load the current item.
    private void loadCurrentItem() {
        // Callers must have set currentIndex to a valid index and cancelled any old timer first.
        Log.d("gemini", "mCurrItemIndex = " + currentIndex);

        // get current item with index.
        currentItem = playlist.getItems().get(currentIndex);

        // The widget overlay is hidden and reset for every segment; only a video with a cached
        // file shows it again.
        widgetView.setVisibility(View.INVISIBLE);
        widgetView.stopAll();

        // Gap segments create no timer; the transition view's callback ends them. Rest and
        // transition timers only feed updateProgress, and their callbacks, not the timers,
        // advance.
        switch (currentItem.getType()) {
            case "video":
                // The background music may have been paused by a manual skip or a rest, so it is
                // restarted when a video begins.
                if (playerController != null && !playerController.isPlaying()) {
                    // resume the background player if it is not playing.
                    playerController.resume();
                }
                transitionView.hide();

                VideoSegment item = (VideoSegment) currentItem;
                updateItemDetails();
                // The video is played only from the locally cached file whose name is hashed from
                // its URL, never streamed from the URL.
                File file = FileUtils.getHashedFile(getActivity(), item.getVideo().getUrl());
                // When the file is missing a toast is shown and no video or timer is started for
                // this segment.
                if (file != null && file.exists()) {
                    item.releaseAudios();
                    widgetView.setVisibility(View.VISIBLE);
                    videoView.setFocusable(true);
                    videoView.requestFocus();
                    videoView.setVideoURI(Uri.parse(file.getAbsolutePath()));
                    // The prepare listener is set for each video so onPrepared runs for every new
                    // segment and builds its timer.
                    videoView.setOnPreparedListener(preparedListener);
                    videoView.start();
                } else {
                    Toast.makeText(getActivity(), "Oops,video is gone...", Toast.LENGTH_LONG).show();
                }
                break;
            case "gap":
                transitionView.hide();
                // The view is hidden first, so a screen left from the previous segment is cleared
                // before the gap is shown.
                transitionView.showTransition((GapSegment) currentItem, new PlayerTransitionView.TransitionCallback() {
                    @Override
                    public void onFinished() {
                        skipToNext(false);
                    }
                });
                break;
            case "rest":
                // The background music stays paused for the whole rest; resumePlayers also keeps
                // it paused while a rest is current.
                playerController.pause();

                // The rest screen names the next exercise, or shows an empty name when none is
                // left.
                VideoSegment nextExercise = findNextActionItem();
                String nextName = "";
                if (nextExercise != null) {
                    nextName = nextExercise.getName();
                }

                final RestSegment restItem = (RestSegment) currentItem;
                restItem.releaseAudios();
                // When the rest ends, the course advances and then the music is resumed for what
                // follows.
                transitionView.showRest(restItem, nextName, new PlayerTransitionView.TransitionCallback() {
                    @Override
                    public void onFinished() {
                        // skipToNext runs first, so the next segment is loaded before the music
                        // restarts.
                        skipToNext(false);
                        playerController.resume();
                    }
                });
                // Ticks every 50 ms, finer than the 200 ms of video segments, to time the rest's
                // cues.
                countDownTimer = new PausableCountDownTimer(restItem.getDuration(), 50, true) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        updateProgress(millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                countDownTimer.start();
                break;
            case "transition":
                final TransitionSegment transitionItem = (TransitionSegment) currentItem;
                transitionItem.releaseAudios();
                // coachVoice is passed to the countdown so its spoken count can be paused and
                // resumed with the other players.
                transitionView.showCountdown(transitionItem, coachVoice, new PlayerTransitionView.TransitionCallback() {
                    @Override
                    public void onFinished() {
                        skipToNext(false);
                    }
                });
                // As for rest: this timer only fires cues, and the countdown callback above moves
                // on.
                countDownTimer = new PausableCountDownTimer(transitionItem.getDuration(), 50, true) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        updateProgress(millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                countDownTimer.start();
                break;
        }
    }

    // update the calorie value and the next action title of the widget view.
    private void updateItemDetails() {
        // Only called from the video branch of loadCurrentItem, so the cast holds.
        final VideoSegment currentExercise = (VideoSegment) currentItem;
        widgetView.setCalorie(currentExercise.getCalorie());

        // Uses the first later video segment, skipping rests, gaps and transitions.
        final VideoSegment nextExercise = findNextActionItem();
        if (nextExercise != null) {
            // When the next video repeats the same action id, as in another set of one exercise,
            // the next-action title is cleared instead of naming the same action.
            if (currentItem instanceof VideoSegment && ((VideoSegment) currentItem).getTeActionId().equals(nextExercise.getTeActionId())) {
                widgetView.setNextActionTitle(null);
            } else {
                widgetView.setNextActionTitle(nextExercise.getName());
            }
        }
    }

    // get the next action item, null maybe.
    @Nullable
    private VideoSegment findNextActionItem() {
        // Searches only after currentIndex and returns null when no video segment is left.
        List<Segment> items = playlist.getItems();
        for (int i = currentIndex + 1; i < items.size(); i++) {
            if (items.get(i) instanceof VideoSegment) {
                return (VideoSegment) items.get(i);
            }
        }
        return null;
    }

    /**
     * update progress handler
     *
     * @param l The left time.
     */
    private void updateProgress(long l) {
        // Ticks that arrive while the fragment is not resumed are ignored, so no cue fires behind
        // another page.
        if (!resumed) {
            return;
        }
        // The timers report time remaining, so it is turned into elapsed time. Example: a 30000 ms
        // segment with 12000 ms left gives 18000 ms.
        l = currentItem.getDuration() - l;
        // Every media segment can carry audio cues; only video segments also carry widgets.
        if (currentItem instanceof MediaSegment) {
            MediaSegment item = (MediaSegment) currentItem;
            List<Audio> audioItems = item.getAudios();
            if (audioItems != null) {
                for (int i = 0; i < audioItems.size(); i++) {
                    Audio audioItem = audioItems.get(i);
                    int state = audioItem.getState(l);
                    // A state of 0 stops the scan, so cue lists are read in order and later
                    // entries are not checked.
                    if (state == 0) { break; }
                    if (state == 2 && effectPlayer.isPlaying()) {
                        effectPlayer.play(audioItem);
                    }
                }
            }
        }
        // Widgets use the same 0 and 2 states as audio. A state-2 widget is shown with the
        // exercise name and the coach voice.
        if (currentItem instanceof VideoSegment) {
            VideoSegment item = (VideoSegment) currentItem;
            List<Widget> items = item.getWidgets();
            if (items != null) {
                for (Widget itemWidget : items) {
                    int state = itemWidget.getState(l);
                    if (state == 0) { break; }
                    if (state == 2) {
                        widgetView.showItem(itemWidget, ((VideoSegment) currentItem).getName(), coachVoice);
                    }
                }
            }
        }
    }

    // add with course detail infomation for statistics.
    private void accumulateStats() {
        // Called from a video timer's onFinish before any index change, so this is the segment
        // that just ended.
        Segment model = playlist.getItems().get(currentIndex);
        if (model instanceof VideoSegment) {
            totalCalorie += ((VideoSegment) model).getCalorie();
            completedActions += 1;
            // Milliseconds become whole seconds by integer division; a 45500 ms segment adds 45.
            totalTrainingTime += currentItem.getDuration() / 1000L;
            Log.i("Playerzyang", "calorie :" + totalCalorie + " completeAction:" + completedActions + " Tranin:" + totalTrainingTime);
        }
    }

    // show layout which used for finishing course.
    private void showFinishLayout() {
        // Nothing is shown if the fragment's view is gone.
        View rootView = getView();
        if (rootView != null) {
            UserOperationRecorder.getInstance().recordOperation("0E");
            // The coach feedback sound plays as the finish screen appears.
            coachVoice.playFeedback();
            rootView.findViewById(R.id.finish_layout).setVisibility(View.VISIBLE);
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.course_finish_layout);
            LinearLayout recommendItemCenter = (LinearLayout) relativeLayout.findViewById(R.id.recommend_item_center);
            LinearLayout recommendItemLeft = (LinearLayout) relativeLayout.findViewById(R.id.recommend_item_left);
            LinearLayout recommendItemRight = (LinearLayout) relativeLayout.findViewById(R.id.recommend_item_right);

            // Click listeners are set each time the finish screen is shown; it has no key
            // listener, so the back key reaches the activity.
            relativeLayout.setOnClickListener(clickListener);
            recommendItemCenter.setOnClickListener(clickListener);
            recommendItemLeft.setOnClickListener(clickListener);
            recommendItemRight.setOnClickListener(clickListener);

            recommendItemCenter.setOnFocusChangeListener(focusListener);
            recommendItemLeft.setOnFocusChangeListener(focusListener);
            recommendItemRight.setOnFocusChangeListener(focusListener);
            // Focus starts on the left card so the remote can move across the three cards.
            recommendItemLeft.requestFocus();
            // get model from the dto object and bind to the table, if current course has recommendation.
            List<RecommendLesson> recommendModels = lessonModel.endRelations;

            // Cards are filled only with three or more end-of-course recommendations, and only the
            // first three are used, in left, centre, right order.
            if (recommendModels != null && recommendModels.size() >= 3) {
                // 左侧卡片
                RecommendLesson leftLesson = recommendModels.get(0);
                TextView leftTitle = (TextView) recommendItemLeft.findViewById(R.id.title_left);
                leftTitle.setText(leftLesson.title);
                WkCardView leftCard = (WkCardView) recommendItemLeft.findViewById(R.id.cardview_left);
                bindRecommendCard(leftCard, leftLesson);
                recommendItemLeft.setTag(leftLesson);
                // 中间卡片
                RecommendLesson centerLesson = recommendModels.get(1);
                TextView centerTitle = (TextView) recommendItemCenter.findViewById(R.id.title_center);
                centerTitle.setText(centerLesson.title);
                WkCardView centerCard = (WkCardView) recommendItemCenter.findViewById(R.id.cardview_center);
                bindRecommendCard(centerCard, centerLesson);
                recommendItemCenter.setTag(centerLesson);
                // 右侧卡片
                RecommendLesson rightLesson = recommendModels.get(2);
                TextView rightTitle = (TextView) recommendItemRight.findViewById(R.id.title_right);
                rightTitle.setText(rightLesson.title);
                WkCardView rightCard = (WkCardView) recommendItemRight.findViewById(R.id.cardview_right);
                bindRecommendCard(rightCard, rightLesson);
                recommendItemRight.setTag(rightLesson);
            }
            // response to feedback
            rootView.findViewById(R.id.feedback_btn_normal).setOnClickListener(clickListener);
            // Feedback buttons get click and focus listeners only; their clicks all end in
            // finishWithFeedback.
            rootView.findViewById(R.id.feedback_btn_easy).setOnClickListener(clickListener);
            rootView.findViewById(R.id.feedback_btn_hard).setOnClickListener(clickListener);

            rootView.findViewById(R.id.feedback_btn_normal).setOnFocusChangeListener(focusListener);
            rootView.findViewById(R.id.feedback_btn_easy).setOnFocusChangeListener(focusListener);
            rootView.findViewById(R.id.feedback_btn_hard).setOnFocusChangeListener(focusListener);

        }
    }

    /**
     * show the recommendation.
     *
     * @param cardView     the target view used for show.
     * @param recommendDto the recommended lesson to show.
     */
    private void bindRecommendCard(WkCardView cardView, RecommendLesson recommendDto) {
        ((TextView) cardView.findViewById(R.id.cardview_name)).setText(recommendDto.name);
        // Calorie and duration are formatted into one string resource.
        cardView.setCardViewTime(getString(R.string.calorie_and_duration, recommendDto.calorie, recommendDto.duration));
        cardView.setCardViewImage(recommendDto.imageUrl, R.drawable.loading_failure2);

        // A VIP lesson shows the lock when the user is not logged in, or is logged in but not a
        // formal member. Example: vip, logged in, not formal gives a lock.
        boolean showLock = recommendDto.vip;
        if (showLock) {
            if (recommendDto.vip) {
                showLock = !UserPrefs.isLoggedIn(getActivity());
                if(!showLock){
                    showLock = !UserPrefs.isFormal(getActivity());
                }
            }
        }
        // An access type of 2 always hides the lock, even for a VIP lesson that would otherwise
        // show it.
        if(recommendDto.accessType == 2){
            showLock = false;
        }
        cardView.setCardViewLockVisibility(showLock);
    }

    // resume playback. current playing state must be paused. but maybe do not play the source.
    private void resumePlayback() {
        // Hides both masks, so this one method serves the pause mask and the quit mask.
        pauseLayout.setVisibility(View.GONE);
        if (quitLayout != null) {
            quitLayout.setVisibility(View.GONE);
        }
        // Resumes the media before playState becomes 0; the rest check inside keeps the music
        // paused during a rest.
        resumePlayers();
        UserOperationRecorder.getInstance().recordOperation("0y");
        // Playing state again, so the video view's keys act as skips and pause.
        playState = 0;
    }

    // show the mask for quit.
    private void showQuitMask() {
        AnalyticsManager.getInstance().sendEvent("player", "click_video_quit");
        // Media and timers stop before the mask appears, so the segment's time does not run out
        // behind it.
        pausePlayers();
        showQuitLayout();
        // State 3 makes back or play on the cards resume instead of finishing.
        playState = 3;
    }

    // pause current playback. current playing state must be started. but maybe do not paused the source.
    private void pausePlayback() {
        AnalyticsManager.getInstance().sendEvent("player", "click_video_pause");
        // Stops the media and timers first, then shows the mask with focus on the resume button.
        pausePlayers();
        showPauseLayout();
        UserOperationRecorder.getInstance().recordOperation("0x");
        // State 1 makes the video view's keys, and the play and back keys on the pause buttons,
        // resume playback.
        playState = 1;
    }

    // show mask view for quit (used for resume or stop).
    // if the mask is already created, just display it.
    private void showQuitLayout() {
        // Nothing happens if the fragment's view is gone; playState still becomes 3 in the caller.
        View containerView = getView();
        if (containerView != null) {
            UserOperationRecorder.getInstance().recordOperation("0A");
            // A null quitLayout means the mask was never built, so listeners are set and cards
            // bound only on the first call.
            if (quitLayout == null) {
                // On the first call the outer quit_layout is shown. Later calls show only
                // course_quit_layout, the view resumePlayback hides.
                containerView.findViewById(R.id.quit_layout).setVisibility(View.VISIBLE);
                quitLayout = containerView.findViewById(R.id.course_quit_layout);
                View confirm = quitLayout.findViewById(R.id.quit_btn_confirm);
                View cancel = quitLayout.findViewById(R.id.quit_btn_cancel);
                View recommendItemCenter = quitLayout.findViewById(R.id.recommend_item_center);
                View recommendItemLeft = quitLayout.findViewById(R.id.recommend_item_left);
                View recommendItemRight = quitLayout.findViewById(R.id.recommend_item_right);

                confirm.setOnFocusChangeListener(focusListener);
                cancel.setOnFocusChangeListener(focusListener);
                recommendItemCenter.setOnFocusChangeListener(focusListener);
                recommendItemLeft.setOnFocusChangeListener(focusListener);
                recommendItemRight.setOnFocusChangeListener(focusListener);

                confirm.setOnClickListener(clickListener);
                cancel.setOnClickListener(clickListener);
                recommendItemCenter.setOnClickListener(clickListener);
                recommendItemLeft.setOnClickListener(clickListener);
                recommendItemRight.setOnClickListener(clickListener);

                confirm.setOnKeyListener(keyListener);
                cancel.setOnKeyListener(keyListener);
                recommendItemCenter.setOnKeyListener(keyListener);
                recommendItemLeft.setOnKeyListener(keyListener);
                recommendItemRight.setOnKeyListener(keyListener);

                // Focus starts on confirm, so pressing select at once ends the course.
                confirm.requestFocus();
                // get model from the dto object and bind to the table, if current course has recommendation.
                List<RecommendLesson> recommendModels = lessonModel.pauseRelations;
                // These cards use the lesson's pause recommendations, not the end-of-course ones,
                // and are bound only when there are at least three.
                if (recommendModels != null && recommendModels.size() >= 3) {
                    // 左侧卡片
                    RecommendLesson leftLesson = recommendModels.get(0);
                    TextView leftTitle = (TextView) recommendItemLeft.findViewById(R.id.title_left);
                    leftTitle.setText(leftLesson.title);
                    WkCardView leftCard = (WkCardView) recommendItemLeft.findViewById(R.id.cardview_left);
                    bindRecommendCard(leftCard, leftLesson);
                    recommendItemLeft.setTag(leftLesson);

                    // 中间卡片
                    RecommendLesson centerLesson = recommendModels.get(1);
                    TextView centerTitle = (TextView) recommendItemCenter.findViewById(R.id.title_center);
                    centerTitle.setText(centerLesson.title);
                    WkCardView centerCard = (WkCardView) recommendItemCenter.findViewById(R.id.cardview_center);
                    bindRecommendCard(centerCard, centerLesson);
                    recommendItemCenter.setTag(centerLesson);
                    // 右侧卡片
                    RecommendLesson rightLesson = recommendModels.get(2);
                    TextView rightTitle = (TextView) recommendItemRight.findViewById(R.id.title_right);
                    rightTitle.setText(rightLesson.title);
                    WkCardView rightCard = (WkCardView) recommendItemRight.findViewById(R.id.cardview_right);
                    bindRecommendCard(rightCard, rightLesson);
                    recommendItemRight.setTag(rightLesson);
                }
            } else {
                // The mask is already built, so it is shown again and focus is put back on
                // confirm.
                quitLayout.setVisibility(View.VISIBLE);
                // set focus on the confirm button.
                quitLayout.findViewById(R.id.quit_btn_confirm).requestFocus();
            }
        }
    }

    // show the pause layout. only be called in showing pause mask.
    private void showPauseLayout() {
        // The action-page button is offered only for a video segment: it shows the exercise name
        // and can take focus.
        if (currentItem instanceof VideoSegment) {
            pauseTitle.setVisibility(View.VISIBLE);
            pauseTitleText.setVisibility(View.VISIBLE);
            pauseTitleText.setText(((VideoSegment) currentItem).getName());

            ((TextView) pauseRightButton.findViewById(R.id.pause_btn_title)).setTextColor(getResources().getColor(R.color.white50));
            ((ImageView) pauseRightButton.findViewById(R.id.pause_btn_image)).setImageResource(R.drawable.ic_exercise_video_selector);
            pauseRightButton.setFocusable(true);
            pauseRightButton.setFocusableInTouchMode(true);
        } else {
            // For other segments the title is hidden and the right button is greyed out and cannot
            // take focus, so the remote cannot reach it.
            pauseTitleText.setVisibility(View.GONE);
            pauseTitle.setVisibility(View.GONE);
            pauseRightButton.setFocusable(false);
            pauseRightButton.setFocusableInTouchMode(false);

            ((TextView) pauseRightButton.findViewById(R.id.pause_btn_title)).setTextColor(getResources().getColor(R.color.pause_btn_disable_color));
            ((ImageView) pauseRightButton.findViewById(R.id.pause_btn_image)).setImageResource(R.drawable.ic_exercise_video_disable);
        }
        ((TextView) pauseLeftButton.findViewById(R.id.pause_btn_title)).setText(R.string.pause_btn_resume);
        ((ImageView) pauseLeftButton.findViewById(R.id.pause_btn_image)).setImageResource(R.drawable.ic_resume_selector);

        ((TextView) pauseRightButton.findViewById(R.id.pause_btn_title)).setText(R.string.pause_btn_exercise);

        // The mask appears after its contents are set, with focus on the resume button.
        pauseLayout.setVisibility(View.VISIBLE);
        pauseLeftButton.requestFocus();
    }

    // calculate the total duration before.
    private int totalDurationBefore(long playedTime) {
        // Adds the full duration of every earlier item to the time played in this one. Example:
        // earlier items of 30000 and 10000 ms with 5000 ms played give 45000.
        int total = (int) playedTime;
        if (currentIndex > 0) {
            for (int temp = 0; temp < currentIndex; temp++) {
                total += playlist.getItems().get(temp).getDuration();
            }
        }
        return total;
    }

    /**
     * give the feedback and then finish the course finally.
     */
    private void finishWithFeedback() {
        // Shows the same thank-you toast whichever feedback button was pressed.
        FileUtils.showToastResId(getActivity(), R.string.comment_feedback_default);
        finishCourse();
    }

    // show a hint message at center, tells user press 'skipToPrevious' button success.
    private void showPreviousHint() {
        // The hint is shown only while hintView exists; onDestroy sets it to null.
        if (hintView != null) {
            hintView.setMessage(getString(R.string.previous));
            hintView.setIcon(R.drawable.previous_icn);
            hintView.show();
            // let the hint view disappear again after a period time (2500ms).
            uiHandler.removeMessages(1);
            // Removing any pending hide first restarts the 2500 ms window, so quick repeated skips
            // keep the hint up.
            uiHandler.sendEmptyMessageDelayed(1, 2500);
        }
    }

    // show a hint message at center, tells user press 'skipToNext' button success.
    private void showNextHint() {
        if (hintView != null) {
            hintView.setMessage(getString(R.string.next));
            hintView.setIcon(R.drawable.next_icn);
            hintView.show();
            // let the hint view disappear again after a period time (2500ms).
            uiHandler.removeMessages(1);
            uiHandler.sendEmptyMessageDelayed(1, 2500);
        }
    }

    @Override
    public void onPause() {
        // Leaving the player in any other way, such as going home, ends the session.
        super.onPause();
        // finish current activity automatically, unless another page of this app was opened.
        if (!launchingExternal) {
            getActivity().finish();
        }
        // A message 3 still pending is dropped, so the music source is not set while paused;
        // onResume posts it again.
        uiHandler.removeMessages(3);
        // Stops the media and timers even when the activity is finishing, so nothing keeps playing
        // during teardown.
        pausePlayers();
        // Cleared last, so from now on timer ticks no longer fire cues.
        resumed=false;
    }

    // pause all players, the count down timer and the widget and transition views.
    private void pausePlayers() {
        // playerController, effectPlayer, coachVoice and videoView stay null when initViews
        // returned early.
        if (playerController == null) {
            return;
        }
        // Video, music, cues, coach voice, segment timer and overlay countdowns are all paused
        // together, so resuming keeps them in step.
        playerController.pause();
        effectPlayer.pause();
        coachVoice.pauseAll();
        videoView.pause();
        // The timer is null after a skip cancels it and before the next one is built, and for gap
        // segments.
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
        if (widgetView != null) {
            widgetView.pause();
        }
        if (transitionView != null) {
            transitionView.pauseCountDown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the login or action page clears the flag, so a later onPause finishes
        // again.
        launchingExternal = false;
        // Sets the music source 2 seconds after resuming; statsRecorded keeps it to once per
        // fragment.
        uiHandler.sendEmptyMessageDelayed(3, 2000);
        // resume players only if the state is playing.
        if (playState == 0) {
            resumePlayers();
        }
        // Records a different operation code for mode 0 and mode 1; other modes record nothing.
        switch (courseMode) {
            case 0:
                UserOperationRecorder.getInstance().recordOperation("0u");
                break;
            case 1:
                UserOperationRecorder.getInstance().recordOperation("0t");
                break;
        }
        // Set last, so ticks are acted on again only after the players are resumed.
        resumed=true;
    }

    /**
     * Used when returning to the playing state. When initViews failed, playState stays -1 and
     * onResume does not call this.
     */
    private void resumePlayers() {
        if (playerController != null) {
            // During a rest the music stays paused even on resume.
            if (currentItem != null && currentItem.getType().equals("rest")) {
                playerController.pause();
            } else {
                playerController.resume();
            }
        }

        // Resumes everything pausePlayers paused and gives focus back to the video view so its
        // keys work.
        effectPlayer.resume();
        coachVoice.resumeAll();
        videoView.start();
        videoView.requestFocus();
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
        if (widgetView != null) {
            widgetView.resume();
        }
        if (transitionView != null) {
            transitionView.resumeCountDown();
        }
    }

    @Override
    public void onDestroy() {
        // Stats are saved on every destroy, including after an early quit, with whatever totals
        // the video segments have reached.
        super.onDestroy();
        // record training stats
        TrainingStatistics.add(getActivity(),
                totalCalorie, totalTrainingTime, completedActions);

        // Players exist only when initViews succeeded, so all three are released together under
        // this check.
        if (playerController != null) {
            playerController.release();
            effectPlayer.release();
            videoView.release();
        }

        // Cancelling stops any further ticks or onFinish calls after the views are released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (widgetView != null) {
            widgetView.release();
        }
        if (transitionView != null) {
            transitionView.release();
        }

        // References are cleared after release; other code that runs later must check for null.
        videoView = null;
        pauseLayout = null;
        pauseTitleText = null;
        pauseLeftButton = null;
        pauseRightButton = null;
        lessonModel = null;
        playlist = null;
        hintView = null;
        // Ends the profiling that initViews began.
        IjkMediaPlayer.native_profileEnd();
    }

    // finish current activity.
    private void finishCourse() {
        // Result 701 is set only when the upgrade notice should be shown; otherwise the activity
        // finishes with no result set here.
        if (PayNotifyManager.getInstance().shouldNotifyUpgrade(getActivity())) {
            getActivity().setResult(701);
        }
        getActivity().finish();
    }

}
