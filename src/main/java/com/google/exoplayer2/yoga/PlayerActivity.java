/*
 * Plays a lesson parsed from a JSON intent extra as a run of action segments: a three-second title
 * card, then one video per action, with voice cues fired from a per-action countdown, background
 * music and a white fade between actions. mPlayingActionIndex and mPlayStatus are shared state.
 * The key and click handlers, the countdown, the animation listeners and the handler tick all read
 * them to decide what to do. onCreate posts the intro runnable that starts playback, and each
 * action ends through the countdown's onFinish, which calls playNext; after the last action a
 * finish mask appears. Pause, quit and finish masks lead to resuming, a step guide, a recommended
 * lesson, or finishing with a result code for the caller.
 */
package com.google.exoplayer2.yoga;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.lesson.ActionSegment;
import com.seldetec.common.lesson.AppConfig;
import com.seldetec.common.lesson.LessonDetail;
import com.seldetec.common.lesson.RecommendLesson;
import com.seldetec.common.lesson.YogaActionAudio;
import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.util.GlideLoader;
import com.seldetec.common.util.OnlineConfigManager;
import com.seldetec.common.util.PayNotifyManager;
import com.seldetec.common.util.PrefsHelper;
import com.seldetec.common.util.TimeUtils;
import com.seldetec.common.widget.FocusAnimatorUtil;
import com.seldetec.common.widget.WkCardView;
import com.seldetec.common.util.FileUtils;
import com.seldetec.common.util.WeakHandler;
import com.seldetec.up.stat.AnalyticsManager;
import com.seldetec.up.common.user.UserPrefs;
import com.seldetec.up.common.widget.DonutProgress;
import com.seldetec.up.common.widget.NextPreviousDialog;
import com.seldetec.up.download.FfconcatHelper;
import com.seldetec.up.download.PausableCountDownTimer;
import com.seldetec.up.page.dialog.FeedbackDialog;
import com.seldetec.up.page.player.model.item.Audio;
import com.seldetec.up.page.player.media.CachedAudioPlayer;
import com.seldetec.up.page.player.media.SoundEffects;
import com.seldetec.up.page.player.media.UrlPlayer;
import com.seldetec.up.page.player.ijk.widget.VideoView;
import com.google.exoplayer2.YogaMediaSource;
import com.letv.core.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implementing VideoControlListener lets outside video controls reach the same audio pause and
 * next/previous paths that the remote keys use.
 */
public class PlayerActivity extends Activity
		implements View.OnClickListener, VideoControlListener {

	/**
	 * Intent key for the lesson JSON string that startThis puts in and onCreate reads; a missing
	 * or empty value makes onCreate toast and finish.
	 */
	public static final String EXTRA_YOGA_MODEL = "EXTRA_YOGA_MODEL";
	/**
	 * Tick length in milliseconds, shared by the countdown interval, the handler timer and the
	 * width of each voice cue's firing window, so all three stay in step; getRealPosition and
	 * setActionProgress multiply it by mAudioCounter.
	 */
	public static final long DELAY_TIME = 200;

	/**
	 * Values passed to changeViewStatus to swap between the intro card and the player.
	 */
	public static final int STATE_INTRODUCE = 0;
	public static final int STATE_PLAYER = 1;

	/**
	 * Selectors for setPlayWhenReady: dub is the voice cue player, BGM the background music, VIDEO
	 * the video view.
	 */
	public static final int TYPE_DUB = 0;
	public static final int TYPE_BGM = 1;
	public static final int TYPE_VIDEO = 2;

	private CachedAudioPlayer mAudioPlayer;
	private UrlPlayer mBgmAudioPlayer;
	private YogaMediaSource mMediaSource;
	private SoundEffects mEndCourseAudio;
	/**
	 * Start of the current action on the whole-lesson timeline in milliseconds, taken from the
	 * action's first video element in updateTimelineAndCounter; getRealPosition adds the counted
	 * ticks to it.
	 */
	private long mSwitchedVideoPosition;
	/**
	 * Handler ticks counted while the status is PLAYING, each worth DELAY_TIME milliseconds; reset
	 * to zero when an action is switched in or by clearCountTime.
	 */
	private long mAudioCounter;
	/**
	 * Url of the last cue that actually started; onTick compares each due cue against it.
	 */
	private String mLastAudioSource;

	/**
	 * Message code for hiding the next/previous dialog; PlayerHandler handles it beside its own
	 * timer code.
	 */
	private static final int MSG_DISMISS_DIALOG = 1;

	private VideoView mVideoView;

	private TextView mCurrentAction;
	private TextView mCurrentActionIndex;
	private TextView mCurrentActionLeftTime;
	private TextView mTvNextAction;
	private TextView mActionCounts;
	private ProgressBar mBottomProgress;
	private DonutProgress mLoadingProgress;

	private ImageView mIntroduceBg;
	private TextView mIntroduceTitle;
	private TextView mIntroduceCounts;

	private View mTransitionAnimation;
	private AnimationSet mAnimation;

	private FrameLayout mPlayerRoot;
	private RelativeLayout mIntroduceRoot;

	private PausableCountDownTimer mCountDownTimer;

	private View mPauseBtnLeft,mPauseBtnRight;
	private View mPauseTitle;
	private TextView mPauseTitleTextView;

	private View mPauseLayout;
	private Toast mToast;
	private boolean mIsResume;

	/**
	 * Play status read by the handler tick, the key listener and the click handler: only PLAYING
	 * lets ticks count, and PAUSING, QUITTING and STOP tell which mask is showing so keys and
	 * buttons act for that mask.
	 */
	private static final int PLAY_STATUS_IDLE = -1;
	private static final int PLAY_STATUS_PLAYING = 0;
	private static final int PLAY_STATUS_PAUSING = 1;
	private static final int PLAY_STATUS_STOP = 2;
	private static final int PLAY_STATUS_QUITTING = 3;

	private int mPlayStatus = PLAY_STATUS_IDLE;

	private PlayerHandler mMainHandler;
	private int mPlayingActionIndex = 0;
	/**
	 * Written by playNext and playPrevious and read later in the animation start callbacks, so
	 * background music is paused only for switches the user asked for; an automatic advance keeps
	 * music running through the fade.
	 */
	private boolean mIsFromUser = false;
	private boolean mIsPauseWithoutQuitting;
	private String mYogaJsonStr;
	@Nullable
	private View mCourseQuitLayout;
	private NextPreviousDialog mNextPreviousDialog;
	private LessonDetail mYogaLessonModel;

	/**
	 * Starts the player for a result; this class may set result 700 with a "recommend_model"
	 * extra, or 701 when an upgrade notice is due.
	 */
	public static void startThis(Activity activity, String yogaJson, int requestCode) {
		Intent intent = new Intent(activity, PlayerActivity.class);
		intent.putExtra(EXTRA_YOGA_MODEL, yogaJson);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because the intro runnable and the timer messages are posted to it later
		// in onCreate.
		mMainHandler = new PlayerHandler(this);
		setContentView(R.layout.act_yoga_player);
		// The native player libraries are loaded before the video view is used; the profiling
		// begun here is ended in onDestroy.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		// One toast is kept for showToast, so a new message replaces the text of the one on
		// screen.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		mPlayerRoot = (FrameLayout) findViewById(R.id.fl_player_root);
		mIntroduceRoot = (RelativeLayout) findViewById(R.id.rl_introduce_root);
		mIntroduceBg = (ImageView) findViewById(R.id.img_introduce_bg);
		mIntroduceTitle = (TextView) findViewById(R.id.tv_introduce_title);
		mIntroduceCounts = (TextView) findViewById(R.id.tv_introduce_counts);
		mLoadingProgress = (DonutProgress) findViewById(R.id.yoga_loading_progress);
		mCurrentAction = (TextView) findViewById(R.id.tv_current_action_name);
		mCurrentActionIndex = (TextView) findViewById(R.id.tv_current_action_index);
		mCurrentActionLeftTime = (TextView) findViewById(R.id.tv_current_action_time);
		mTvNextAction = (TextView) findViewById(R.id.tv_current_relative_action_name);
		mActionCounts = (TextView) findViewById(R.id.tv_action_counts);

		findViewById( R.id.btn_next ).setOnClickListener( this );
		findViewById( R.id.btn_previous ).setOnClickListener( this );
		findViewById( R.id.btn_pause_or_resume ).setOnClickListener( this );
		mNextPreviousDialog = new NextPreviousDialog( this );
		mVideoView = (VideoView) findViewById(R.id.player_view);
		// Playback errors go to mOnErrorListener, which shows the failure dialog.
		mVideoView.setOnErrorListener(mOnErrorListener);


		// The video view takes focus at once so its key listener receives remote keys from the
		// start of playback.
		mVideoView.setKeepScreenOn( true );
		mVideoView.setFocusable( true );
		mVideoView.requestFocus();
		mVideoView.setOnKeyListener(mOnKeyListener);

		mPauseLayout = findViewById(R.id.pause_layout);
		mPauseTitleTextView = (TextView) findViewById(R.id.pause_title_textview);
		mPauseTitle = findViewById(R.id.pause_title);
		mPauseBtnLeft = findViewById(R.id.pause_btn_left);
		mPauseBtnRight = findViewById(R.id.pause_btn_right);

		mPauseBtnLeft.setOnKeyListener(mOnKeyListener);
		mPauseBtnRight.setOnKeyListener(mOnKeyListener);
		mPauseBtnLeft.setOnFocusChangeListener(mOnFocusChangeListener);
		mPauseBtnRight.setOnFocusChangeListener(mOnFocusChangeListener);
		mPauseBtnLeft.setOnClickListener(this);
		mPauseBtnRight.setOnClickListener(this);

		mBottomProgress = (ProgressBar) findViewById(R.id.bottom_progressBar);
		// Multiplying the indeterminate drawable by opaque white tints the bottom bar's animation.
		mBottomProgress.getIndeterminateDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);

		mTransitionAnimation = findViewById(R.id.view_transition_animation);
		// With false, each child animation keeps its own interpolator. The fade to white starts at
		// once and the fade out starts 1000 ms later, so the overlay flashes and clears. The set's
		// start and end callbacks carry out each action switch.
		mAnimation = new AnimationSet(false);
		Animation alphaStart = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_white);
		Animation alphaEnd = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_out_1s);
		alphaStart.setStartOffset(0);
		alphaEnd.setStartOffset(1000);
		mAnimation.addAnimation(alphaStart);
		mAnimation.addAnimation(alphaEnd);

		// When the remote promo switch is on and an unpaid trial user has neither flag set, both
		// preference flags are set to true here.
		AppConfig.ExitDialogStyle exitDialogStyle = OnlineConfigManager.getInstance().getConfig().promoStyle;
		if (exitDialogStyle != null && exitDialogStyle.switchOn) {
			boolean isFirstExercise = (boolean) PrefsHelper.get(this, "IS_FIRST_EXERCISE",false);
			boolean isGuideBuyShowed = (boolean) PrefsHelper.get(this, "GUIDE_BUY_IS_SHOWED",false);
			boolean isExperienceUser = UserSession.isExperienceUnpaid(this);
			if (!isFirstExercise && !isGuideBuyShowed && isExperienceUser){
				PrefsHelper.put(this, "IS_FIRST_EXERCISE",true);
				PrefsHelper.put(this, "GUIDE_BUY_IS_SHOWED",true);
			}
		}

		Intent intent = getIntent();
		if (null == intent) {
			Toast.makeText(this, "no intent finish", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			mYogaJsonStr = intent.getStringExtra(EXTRA_YOGA_MODEL);
			if (TextUtils.isEmpty(mYogaJsonStr)) {
				Toast.makeText(this, "no intent finish", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// A JSONException leaves the model null, which leads to the same toast-and-finish
				// path as a missing extra.
				try {
					mYogaLessonModel = new LessonDetail(new JSONObject(mYogaJsonStr));
				} catch (JSONException e) {
					mYogaLessonModel = null;
				}
				if (null == mYogaLessonModel) {
					Toast.makeText(this, "mYogaLessonModel is null ", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					mMediaSource = new YogaMediaSource(mYogaLessonModel);
					// The loading ring's maximum is set to the first action's duration, since the
					// index starts at zero.
					ActionSegment playingAction = getPlayingAction();
					if (playingAction != null)
						mLoadingProgress.setMax((int) playingAction.duration);
					// The bottom bar spans the whole lesson; the handler tick fills it with
					// getRealPosition.
					mBottomProgress.setMax((int) mYogaLessonModel.duration);
					updateActionText();
					mAudioPlayer = new CachedAudioPlayer(this);
					mEndCourseAudio = SoundEffects.getInstance(this);
					// The music source is set once here; afterwards only pauseBgm and resumeBgm
					// act on the music player.
					playBgm();
					GlideLoader.loadResourceIntoImageView(this, R.drawable.yoga_bg, mIntroduceBg);
					mIntroduceTitle.setText(mYogaLessonModel.name);
					mIntroduceCounts.setText(String.format(Locale.getDefault(), "%d 组", mMediaSource.getActionSize()));
					changeViewStatus(STATE_INTRODUCE);
					// Removing before posting leaves at most one pending intro callback. onPause
					// also removes it, so leaving within the three seconds means playback never
					// starts from this post.
					mMainHandler.removeCallbacks(courseDescRunnable);
					mMainHandler.postDelayed(courseDescRunnable, 3000);
				}
			}
		}
	}

	/**
	 * Called from onPause so the intro callback cannot fire while the activity is away.
	 */
	private void removeCourseDescRunnable() {
		if (null != mMainHandler) {
			mMainHandler.removeCallbacks(courseDescRunnable);
		}
	}

	/**
	 * Nulling the timer makes pauseAll, resumeAll and onAllMedia* skip it until setCountDown
	 * builds a new one.
	 */
	private void cancelCountdown() {
		if (null != mCountDownTimer) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}
	/**
	 * Runs once after the intro card. If the activity is not resumed at that moment it does
	 * nothing. Otherwise it starts the countdown, then sets the video source, then starts the
	 * handler tick with no delay.
	 */
	Runnable courseDescRunnable = new Runnable() {
		@Override
		public void run() {
			if (mIsResume) {
				changeViewStatus(STATE_PLAYER);
				if (null != mVideoView) {
					setCountDown();
					startPlay(true);
					startHandler(0);
				}
			}
		}
	};


	/**
	 * Replaces any running countdown with one for the current action, ticking every DELAY_TIME.
	 * onTick turns the remaining time into elapsed time and fires each voice cue whose offset
	 * falls in the last tick's window.
	 */
	private void setCountDown() {
		final ActionSegment playingAction = getPlayingAction();
		if (playingAction != null) {
			mLoadingProgress.setMax((int) playingAction.duration);
			cancelCountdown();
			mCountDownTimer = new PausableCountDownTimer(playingAction.duration, DELAY_TIME, true) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Worked example: duration 30000 and millisUntilFinished 25100 give 4900
					// elapsed. A cue at offset 4800 has sinceOffset 100, inside 0..200, so it
					// plays. The next tick near 24900 gives 5100 and sinceOffset 300, outside, so
					// each cue has about one or two ticks to fire.
					long currentPlayTime = playingAction.duration - millisUntilFinished;
					for (YogaActionAudio audio : playingAction.getAudioElements()) {
						long sinceOffset = currentPlayTime - audio.offset ;
						if( sinceOffset >= 0 && sinceOffset <= DELAY_TIME  ) {
							// A cue with the same url as the last one played is skipped, so a cue
							// is not replayed on the next tick. The url is recorded only when the
							// cue plays, so a cue due while the video is still preparing is played
							// on the next tick of its window.
							if (TextUtils.isEmpty(mLastAudioSource) ||
									(!TextUtils.isEmpty(mLastAudioSource) && !mLastAudioSource.equals(audio.url))) {
								if (mVideoView.isPlaying()) {
									mAudioPlayer.play(new Audio(audio.name, audio.url));
									mLastAudioSource = audio.url;
								}
							}
						}
					}
					Log.d("ArthurYu --> ", "onTick(): " + " " + currentPlayTime);
					if (mLoadingProgress != null) {
						// The ring shows remaining time, counting down from the action's duration.
						mLoadingProgress.setProgress(millisUntilFinished);
					}
					if (mCurrentActionLeftTime != null) {
						mCurrentActionLeftTime.setText(TimeUtils.formatClock(millisUntilFinished));
					}
				}

				@Override
				public void onFinish() {
					Log.d("ArthurYu --> ", "onFinish(): ");
					setActionProgress(true);
					playNext( false );
				}

				@Override
				public void onCancel() {

				}
			};
			mCountDownTimer.start();
		}
	}

	/**
	 * Null when no model is loaded; otherwise whatever getAction returns for the index, which
	 * after the lesson ends equals the action count.
	 */
	public ActionSegment getPlayingAction() {
		return mYogaLessonModel != null ? mYogaLessonModel.getAction( mPlayingActionIndex ) : null;
	}


	/**
	 * Swaps the intro root and the player root; any other value changes nothing.
	 */
	public void changeViewStatus( int status ) {
		switch (status) {
			case STATE_INTRODUCE:
				if ( mIntroduceRoot != null) {
					mIntroduceRoot.setVisibility(View.VISIBLE);
				}
				if (mPlayerRoot != null) {
					mPlayerRoot.setVisibility(View.GONE);
				}
				break;
			case STATE_PLAYER:
				if (mIntroduceRoot != null) {
					mIntroduceRoot.setVisibility(View.GONE);
				}
				if (mPlayerRoot != null) {
					mPlayerRoot.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	/**
	 * Creates the music player on first use, then gives it the lesson's music url.
	 */
	public void playBgm() {
		if (mBgmAudioPlayer == null) {
			mBgmAudioPlayer = new UrlPlayer(this);
		}
		mBgmAudioPlayer.setSource( mYogaLessonModel.bgmUrl );
	}

	/**
	 * Builds a concat uri from the current action through FfconcatHelper and only sets it as the
	 * video source; the index must be within getActions.
	 */
	public void startPlay(boolean reload) {
		if (mVideoView != null && mMediaSource != null) {
			ActionSegment action = mMediaSource.getActions().get(mPlayingActionIndex);
			Uri videoUri = FfconcatHelper.buildConcatUri(this, action);
			mVideoView.setVideoURI(videoUri);
		}

	}

	/**
	 * Moves the timeline base to the action's first video startTime and zeroes the counter, so
	 * getRealPosition continues from the new action's place in the lesson. If the action has no
	 * first video, the old base and counter stay.
	 */
	private void updateTimelineAndCounter() {
		ActionSegment playingAction = getPlayingAction();
		if (playingAction != null) {
			updateActionText();
			YogaActionAudio audio = playingAction.getFirstVideo();
			if (audio != null) {
				mSwitchedVideoPosition = audio.startTime;
				mAudioCounter = 0;
			}
		}
	}

	/**
	 * Worked cases with 5 actions. Automatic at index 4: the index becomes 5, the status becomes
	 * STOP and the finish mask shows. User at index 4: the index goes to 5, is clamped back to 4,
	 * and a toast appears. User at index 2: the index goes to 3, the dialog shows and the fade
	 * starts.
	 */
	public synchronized void playNext( boolean fromUser ) {
		mIsFromUser = fromUser;
		if( !fromUser && mPlayingActionIndex >= mYogaLessonModel.getActionCount() - 1 ) {
			// The index is left one past the last action, so getPlayingAction and updateActionText
			// see an out-of-range index from here on.
			mPlayingActionIndex = mYogaLessonModel.getActionCount();
			mPlayStatus = PLAY_STATUS_STOP;
			UserOperationRecorder.getInstance().recordOperation("1a");
			setPlayWhenReady(TYPE_VIDEO, false );
			pauseDub();
			pauseBgm();
			// The end-of-lesson sound plays after the video, dub and music are paused.
			playLessonEndVoice();
			showFinishMask();
			AnalyticsManager.getInstance().onEvent("player_play_successfully");
		} else {
			mPlayingActionIndex++;
			if( mPlayingActionIndex >= mYogaLessonModel.getActionCount() ) {
				mPlayingActionIndex = mYogaLessonModel.getActionCount() - 1;
				showToast( R.string.txt_is_in_last_action );
			} else {
				if( fromUser ) {
					showNextDialog();
				}
				// clearAnimation stops any fade in progress before the shared set restarts. The
				// set holds only one listener, so the latest call decides which listener's
				// callbacks run.
				mTransitionAnimation.clearAnimation();
				mAnimation.setAnimationListener(playNextAnimationListener);
				mTransitionAnimation.startAnimation(mAnimation);
			}
		}
	}

	/**
	 * At index 0 only a toast shows. Otherwise the index drops by one and the same fade runs with
	 * the previous listener; fromUser controls only the dialog and the music pause.
	 */
	public synchronized void playPrevious( boolean fromUser )  {
		mIsFromUser = fromUser;
		if( mPlayingActionIndex <= 0 ) {
			mPlayingActionIndex = 0;
			showToast( R.string.txt_is_in_first_action );
		} else {
			mPlayingActionIndex--;
			if( fromUser ) {
				showPreviousDialog();
			}
			mTransitionAnimation.clearAnimation();
			mAnimation.setAnimationListener(playPreviousAnimationListener);
			mTransitionAnimation.startAnimation(mAnimation);
		}
	}

	@Override
	public void onNewIntent(Intent intent ) {
		setIntent( intent );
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
		mIsResume = true;
		mIsPauseWithoutQuitting = false;
		UserOperationRecorder.getInstance().recordOperation("0t");
		AnalyticsManager.getInstance().onPageStart(this, "播放页");
		resumeAll();
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsResume = false;
		AnalyticsManager.getInstance().onPageEnd(this,"播放页");
		removeCourseDescRunnable();
		pauseAll();
		// Leaving the screen finishes the lesson unless a flow that expects to come back set
		// mIsPauseWithoutQuitting first. The step guide and the login prompt set it, and onResume
		// clears it, so the flag covers only one trip away.
		if( !mIsPauseWithoutQuitting ) {
			finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseAudioResources();
		stopHandler();
		cancelCountdown();
		mVideoView.release();
		mVideoView = null;
		IjkMediaPlayer.native_profileEnd();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
		if( requestCode == 519 ) {
			if( mIsPauseWithoutQuitting ) {
				showFinishMask();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
		if( !(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
			showToast(R.string.storage_permission_denied);
			finish();
		}
	}

	@Override
	public void onClick( View v ) {

		switch ( v.getId() ) {
			case R.id.btn_next:
				playNext( true );
				break;
			case R.id.btn_previous:
				playPrevious( true );
				break;
			case R.id.btn_pause_or_resume: {
				// The audio is toggled from the same isPlaying reading as the video toggle below,
				// because the video has not changed yet: playing pauses dub and music, otherwise
				// both resume. mPlayStatus is not changed here.
				if( mVideoView.isPlaying() ) {
					pauseDub();
					pauseBgm();
				} else {
					resumeDub();
					resumeBgm();
				}
				setPlayWhenReady( TYPE_VIDEO, !mVideoView.isPlaying() );
				break;
			}
			// The pause mask opens from this view only while PLAYING.
			case R.id.widget_view:
				if (mPlayStatus == PLAY_STATUS_PLAYING) {
					pauseAllMediaAndShowPauseMask();
				}
				break;
			case R.id.pause_btn_left:
			case R.id.pause_btn_right: {
				// Both pause-mask buttons act only while PAUSING, so a stray click after the mask
				// closes does nothing.
				if (v.getId() == R.id.pause_btn_left) {
					if (mPlayStatus == PLAY_STATUS_PAUSING) {
						AnalyticsManager.getInstance().sendEvent("player", "click_video_pause_mask_left_btn");
						resumeAllMediaAndHideMask();
					}
				} else {
					if (mPlayStatus == PLAY_STATUS_PAUSING) {
						AnalyticsManager.getInstance().sendEvent("player", "click_video_pause_mask_right_btn");
						UserOperationRecorder.getInstance().recordOperation("0z");
						startStepGuideByVideoItem();
					}
				}
				break;
			}
			// Each feedback button records its own event and code, then all three share the
			// toast-and-finish path.
			case R.id.feedback_btn_normal:
			case R.id.feedback_btn_easy:
			case R.id.feedback_btn_hard: {
				if (v.getId() == R.id.feedback_btn_easy) {
					AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_left_btn");
					UserOperationRecorder.getInstance().recordOperation("0F");
				} else if (v.getId() == R.id.feedback_btn_normal) {
					AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_center_btn");
					UserOperationRecorder.getInstance().recordOperation("0G");
				} else {
					AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_right_btn");
					UserOperationRecorder.getInstance().recordOperation("0H");
				}
				feedbackAndFinish();
				break;
			}
			case R.id.quit_btn_confirm:
			case R.id.quit_btn_cancel: {
				if (v.getId() == R.id.quit_btn_confirm) {
					AnalyticsManager.getInstance().sendEvent("player", "click_video_quit_mask_left_btn");
					UserOperationRecorder.getInstance().recordOperation("0B");
					finishAndCheckUpgradeSubscription();
				} else if (v.getId() == R.id.quit_btn_cancel) {
					AnalyticsManager.getInstance().sendEvent("player", "click_video_quit_mask_right_btn");
					UserOperationRecorder.getInstance().recordOperation("0C");
					resumeAllMediaAndHideMask();
				}
				break;
			}
			// The status tells which mask owns the card: STOP is the finish mask, anything else
			// the quit mask. The tag is set only when there are at least three recommendations; a
			// null tag makes jumpToRecommendLesson do nothing.
			case R.id.recommend_item_center:
			case R.id.recommend_item_left:
			case R.id.recommend_item_right:
				if (mPlayStatus == PLAY_STATUS_STOP) {
					AnalyticsManager.getInstance().sendEvent("player", "click_end_recommend");
				} else {
					AnalyticsManager.getInstance().sendEvent("player", "click_quit_recommend");
				}
				UserOperationRecorder.getInstance().recordOperation("0D");
				jumpToRecommendLesson((RecommendLesson) v.getTag());
				break;
			default:break;
		}
	}

	/**
	 * The start callback halts the old action and loads the new source while the overlay is white;
	 * the end callback restarts timing and playback.
	 */
	private Animation.AnimationListener playNextAnimationListener =new Animation.AnimationListener(){
		@Override
		public void onAnimationStart(Animation animation) {
			if (null != mTransitionAnimation) {
				mTransitionAnimation.setVisibility(View.VISIBLE);
			}
			setPlayWhenReady(TYPE_VIDEO, false );
			pauseDub();
			if( mIsFromUser ) {
				pauseBgm();
			}
			startPlay(false);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (null != mTransitionAnimation) {
				mTransitionAnimation.setVisibility(View.GONE);
			}
			// If the quit mask was opened during the fade, playback is not restarted, so
			// everything stays paused until resumeAllMediaAndHideMask.
			if( mCourseQuitLayout == null || mCourseQuitLayout.getVisibility() != View.VISIBLE ) {
				// Progress and timeline are reset before the countdown restarts, so the first tick
				// starts from the full duration and a zero counter.
				setActionProgress(true);
				updateTimelineAndCounter();
				resumeBgm();
				setCountDown();
				setPlayWhenReady(TYPE_VIDEO, true);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	/**
	 * Same steps as the next-action listener, except that the end callback restarts playback
	 * whatever masks are showing.
	 */
	private Animation.AnimationListener playPreviousAnimationListener =new Animation.AnimationListener(){
		@Override
		public void onAnimationStart(Animation animation) {
			if (null != mTransitionAnimation) {
				mTransitionAnimation.setVisibility(View.VISIBLE);
			}
			setPlayWhenReady(TYPE_VIDEO, false );
			pauseDub();
			if( mIsFromUser ) {
				pauseBgm();
			}
			startPlay(false);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (null != mTransitionAnimation) {
				mTransitionAnimation.setVisibility(View.GONE);
			}
			setActionProgress(true);
			updateTimelineAndCounter();
			resumeBgm();
			setCountDown();
			setPlayWhenReady(TYPE_VIDEO, true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	/**
	 * Shows the failure dialog, whose OK button finishes the activity, and releases the audio
	 * players.
	 */
	private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			showFailedDialog(getString(R.string.video_error_fail_content));
			releaseAudioResources();
			AnalyticsManager.getInstance().onEvent("player_play_error");
			return false;
		}
	};

	/**
	 * Handles key releases according to the focused view and the current play status.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only ACTION_UP is handled; down events return false and pass on.
			boolean isConsumed = false;
			Log.d("KEYBOARD --> ", "onKey(): " + keyCode);
			if( event.getAction() == KeyEvent.ACTION_UP ) {
				// Close and stop keys finish from any view with this listener, whatever the
				// status.
				if( keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE || keyCode == KeyEvent.KEYCODE_MEDIA_STOP ) {
					finishAndCheckUpgradeSubscription();
					isConsumed = true;
				} else {
					Log.d("KEYBOARD --> ", "PlayingStatus :  "+ mPlayStatus );
					// On the video view: while PLAYING, right and left switch actions, back opens
					// the quit mask, and center, enter or pause open the pause mask. While
					// PAUSING, back or play resumes. Other statuses leave keys unconsumed.
					if( v.getId() == R.id.player_view ){
						if (mPlayStatus == PLAY_STATUS_PLAYING) {
							switch (keyCode) {
								case KeyEvent.KEYCODE_MEDIA_NEXT:
								case KeyEvent.KEYCODE_DPAD_RIGHT:
									playNext(true);
									isConsumed = true;
									UserOperationRecorder.getInstance().recordOperation("0w");
									break;
								case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
								case KeyEvent.KEYCODE_DPAD_LEFT:
									playPrevious(true);
									isConsumed = true;
									UserOperationRecorder.getInstance().recordOperation("0v");
									break;
								case KeyEvent.KEYCODE_BACK:
									isConsumed = true;
									pauseAllMediaAndShowQuitMask();
									break;
								case KeyEvent.KEYCODE_DPAD_CENTER:
								case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
								case KeyEvent.KEYCODE_MEDIA_PAUSE:
								case KeyEvent.KEYCODE_ENTER:
									isConsumed = true;
									pauseAllMediaAndShowPauseMask();
							}
						} else if (mPlayStatus == PLAY_STATUS_PAUSING) {
							switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
								case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
								case KeyEvent.KEYCODE_MEDIA_PLAY:
									isConsumed = true;
									resumeAllMediaAndHideMask();
									break;
							}
						}
					} else {
						// On the pause-mask buttons, back resumes while PAUSING and finishes while
						// STOP; in any other status it is still consumed, so it has no further
						// effect.
						if (v.getId() == R.id.pause_btn_left || v.getId() == R.id.pause_btn_right) {
							switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									if (mPlayStatus == PLAY_STATUS_PAUSING) {
										AnalyticsManager.getInstance().sendEvent("player", "click_video_pause_mask_back");
										resumeAllMediaAndHideMask();
										isConsumed = true;
									} else if (mPlayStatus == PLAY_STATUS_STOP) {
										AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_back");
										finishAndCheckUpgradeSubscription();
										isConsumed = true;
									} else {
										isConsumed = true;
									}
									break;
								case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
								case KeyEvent.KEYCODE_MEDIA_PLAY:
									isConsumed = true;
									if (mPlayStatus == PLAY_STATUS_PAUSING) {
										resumeAllMediaAndHideMask();
									}
									break;
							}
						} else if (v.getId() == R.id.quit_btn_confirm || v.getId() == R.id.quit_btn_cancel) {
							switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
								case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
								case KeyEvent.KEYCODE_MEDIA_PLAY:
									isConsumed = true;
									resumeAllMediaAndHideMask();
									AnalyticsManager.getInstance().sendEvent("player", "click_video_quit_mask_back");
									break;
							}
						} else if (v.getId() == R.id.recommend_item_center
								|| v.getId() == R.id.recommend_item_left
								|| v.getId() == R.id.recommend_item_right) {
							// Recommendation cards appear on both the quit and finish masks. The
							// status tells which mask has focus: QUITTING resumes, STOP leaves.
							if (mPlayStatus == PLAY_STATUS_QUITTING) {
								if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
										|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
										|| keyCode == KeyEvent.KEYCODE_BACK) {
									isConsumed = true;
									AnalyticsManager.getInstance().sendEvent("player", "click_video_quit_mask_back");
									resumeAllMediaAndHideMask();
								}
							} else if (mPlayStatus == PLAY_STATUS_STOP) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									isConsumed = true;
									AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_back");
									finishAndCheckUpgradeSubscription();
								}
							}
						} else if (v.getId() == R.id.feedback_btn_easy
								|| v.getId() == R.id.feedback_btn_normal
								|| v.getId() == R.id.feedback_btn_hard) {
							isConsumed = true;
							AnalyticsManager.getInstance().sendEvent("player", "click_video_stop_mask_back");
							finishAndCheckUpgradeSubscription();
						}
					}
				}
			}
			return isConsumed;
		}
	};



	/**
	 * Pause buttons show their shadow child while focused. Feedback buttons and recommendation
	 * cards run the focus animator, and cards also show their indicator. Views with any other id,
	 * such as the quit buttons, are left unchanged.
	 */
	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
				case R.id.pause_btn_left:
				case R.id.pause_btn_right: {
					v.findViewById(R.id.pause_btn_image_shadow)
							.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
					break;
				}
				case R.id.feedback_btn_normal:
				case R.id.feedback_btn_easy:
				case R.id.feedback_btn_hard: {
					FocusAnimatorUtil.getFocusAnimator(v, 3).animateFocus(hasFocus, false);
					break;
				}
				case R.id.recommend_item_center:
				case R.id.recommend_item_left:
				case R.id.recommend_item_right: {
					FocusAnimatorUtil.getFocusAnimator(v, 3).animateFocus(hasFocus, false);
					v.findViewById(R.id.indicator).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
					break;
				}
			}
		}
	};

	private void showToast( int resId )  {
		String message = getString( resId );
		showToast( message );
	}

	private void showToast( String message ) {
		if( mToast != null ) {
			mToast.setText(message);
			mToast.show();
		}
	}

	@Override
	public void onPauseVideo(boolean play) {
		if( play ) {
			resumeAllAudio();
		} else {
			pauseAllAudio();
		}
	}

	@Override
	public void onNextVideo() {
		onVideoSwitch(true);
	}

	@Override
	public void onPreviousVideo() {
		onVideoSwitch(false);
	}

	/**
	 * Holds the activity weakly; handleMessage drops messages once the activity has been
	 * collected.
	 */
	static class PlayerHandler extends WeakHandler<PlayerActivity> {
		static final int MSG_COUNT_TIMER = 10500;

		PlayerHandler( PlayerActivity activity ) {
			super( activity );
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PlayerActivity outer = ref.get();
			if( outer != null ) {
				switch (msg.what) {
					case MSG_COUNT_TIMER:
						// Ticks count only while PLAYING, but the next tick is always posted, so
						// the loop keeps running through pauses. Example: 50 counted ticks add 50
						// × 200 = 10000 ms to the position.
						if( outer.mPlayStatus == PLAY_STATUS_PLAYING ) {
							++outer.mAudioCounter;
							outer.calculateRelativeStartTime();
							outer.setActionsProgress(outer.getRealPosition());
						}
						outer.startHandler(DELAY_TIME);
						break;
					// Falls into default, which only breaks.
					case MSG_DISMISS_DIALOG:
						if (outer.mNextPreviousDialog != null) {
							outer.mNextPreviousDialog.hide();
						}
					default:
						break;
				}
			}
		}
	}

	private void onVideoSwitch(boolean next) {
		if( next ) {
			playNext(true);
		} else {
			playPrevious(true);
		}
	}

	/**
	 * Example: a first video startTime of 60000 and 50 counted ticks give 60000 + 200 × 50 = 70000
	 * ms.
	 */
	public long getRealPosition() {
		long videoPosition = mSwitchedVideoPosition;
		long audioPosition = DELAY_TIME * mAudioCounter;
		return videoPosition + audioPosition;
	}

	/**
	 * The first call comes from courseDescRunnable with zero delay; each handled tick then posts
	 * the next, which keeps the loop going.
	 */
	private void startHandler( long delay ) {
		if (mMainHandler != null) {
			mMainHandler.sendEmptyMessageDelayed(PlayerHandler.MSG_COUNT_TIMER, delay);
		}
	}

	/**
	 * Removes only pending timer messages; dialog dismiss messages stay queued.
	 */
	private void stopHandler() {
		if (mMainHandler != null) {
			mMainHandler.removeMessages( PlayerHandler.MSG_COUNT_TIMER );
		}
	}

	/**
	 * Zeroes the timeline base and counter; reached through pauseVideo(true).
	 */
	private void clearCountTime() {
		mSwitchedVideoPosition = 0;
		mAudioCounter = 0;
	}

	/**
	 * Compares the counted position with the lesson duration and removes pending ticks once it is
	 * past. Example: duration 600000 and position 600200 trigger the removal.
	 */
	private synchronized void calculateRelativeStartTime() {
		if (mYogaLessonModel != null) {
			long elapsedTime = getRealPosition();
			long totalTime = mYogaLessonModel.duration;
			if (elapsedTime > totalTime) {
				stopHandler();
			}
		}
	}

	/**
	 * Example: duration 30000 and 40 ticks give 30000 − 200 × 40 = 22000 remaining without reset,
	 * or 30000 with reset. The ring and label both show that remaining time.
	 */
	void setActionProgress(boolean reset) {
		ActionSegment playingAction = getPlayingAction();
		if( playingAction != null ) {
			long progress = reset ? playingAction.duration : playingAction.duration - DELAY_TIME * mAudioCounter;
			if( mLoadingProgress != null ) {
				mLoadingProgress.setMax((int) playingAction.duration);
				mLoadingProgress.setProgress( progress );
			}
			if( mCurrentActionLeftTime != null ) {
				mCurrentActionLeftTime.setText(TimeUtils.formatClock(progress));
			}
		}
	}

	/**
	 * Negative values are ignored, and the long is cast to int for the bar.
	 */
	void setActionsProgress(long progress) {
		if( mBottomProgress != null && progress >= 0 ) {
			mBottomProgress.setProgress( (int) progress );
		}
	}

	/**
	 * The dub player is released, the end sound paused and the music stopped; called on playback
	 * error and in onDestroy.
	 */
	void releaseAudioResources() {
		if( mAudioPlayer != null ) {
			mAudioPlayer.release();
		}
		if (mEndCourseAudio != null) {
			mEndCourseAudio.pauseAll();
		}
		if( mBgmAudioPlayer != null ) {
			mBgmAudioPlayer.stop();
		}
	}

	/**
	 * Lifecycle pause: pauseVideo(false) sets PAUSING but keeps the counted time.
	 */
	void pauseAll() {
		if( mCountDownTimer != null ) {
			mCountDownTimer.pause();
		}
		pauseAllAudio();
		pauseVideo(false);
	}

	/**
	 * Lifecycle resume: resumeVideo sets PLAYING again.
	 */
	void resumeAll() {
		if( mCountDownTimer != null ) {
			mCountDownTimer.resume();
		}
		resumeAllAudio();
		resumeVideo();
	}

	void pauseVideo(boolean resetPlayingTime) {
		// Pausing the video also sets the status to PAUSING, which stops handler ticks from
		// adding to the position.
		mPlayStatus = PLAY_STATUS_PAUSING;
		if (resetPlayingTime) {
			clearCountTime();
		}
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	/**
	 * Unlike pauseAll, this leaves mPlayStatus alone; the mask methods set the status before
	 * calling it.
	 */
	public void onAllMediaPause() {
		if( mCountDownTimer != null ) {
			mCountDownTimer.pause();
		}
		setPlayWhenReady(TYPE_DUB, false);
		setPlayWhenReady(TYPE_BGM, false);
		setPlayWhenReady(TYPE_VIDEO, false);
	}

	public void onAllMediaResume() {
		if( mCountDownTimer != null ) {
			mCountDownTimer.resume();
		}
		setPlayWhenReady(TYPE_DUB, true);
		setPlayWhenReady(TYPE_BGM, true);
		setPlayWhenReady(TYPE_VIDEO, true);
	}

	/**
	 * Starting the video also gives the video view focus, so its key listener gets remote keys
	 * again after a mask held focus. Unknown types are ignored.
	 */
	void setPlayWhenReady( int type, boolean playWhenReady ) {
		switch ( type ) {
			case TYPE_DUB:
				if (playWhenReady) {
					resumeDub();
				} else {
					pauseDub();
				}
				break;
			case TYPE_BGM:
				if (playWhenReady) {
					resumeBgm();
				} else {
					pauseBgm();
				}
				break;
			case TYPE_VIDEO:
				if( mVideoView != null ) {
					if (playWhenReady) {
						mVideoView.setFocusable(true);
						mVideoView.requestFocus();
					}
					if (playWhenReady) {
						mVideoView.start();
					} else {
						mVideoView.pause();
					}
				}
				break;
		}
	}

	/**
	 * Sets PLAYING before starting the video so the next handler tick counts.
	 */
	void resumeVideo() {
		mPlayStatus = PLAY_STATUS_PLAYING;
		if ( mVideoView != null ) {
			mVideoView.setFocusable( true );
			mVideoView.start();
			mVideoView.requestFocus();
		}
	}

	/**
	 * Plays the end-of-lesson sound through the shared sound effects instance.
	 */
	void playLessonEndVoice() {
		if (mEndCourseAudio != null) {
			mEndCourseAudio.playLessonEnd();
		}
	}

	void pauseBgm() {
		if (mBgmAudioPlayer != null) {
			mBgmAudioPlayer.pause();
		}
	}

	void resumeBgm() {
		if (mBgmAudioPlayer != null) {
			mBgmAudioPlayer.resume();
		}
	}

	void pauseDub() {
		if (mAudioPlayer != null) {
			mAudioPlayer.pause();
		}
	}

	void resumeDub() {
		if( mAudioPlayer != null ) {
			mAudioPlayer.resume();
		}
	}

	/**
	 * Pauses dub then music; resumeAllAudio mirrors it.
	 */
	void pauseAllAudio() {
		pauseDub();
		pauseBgm();
	}

	void resumeAllAudio() {
		resumeDub();
		resumeBgm();
	}

	/**
	 * Example with 5 actions at index 2: the next label names action 3, the index shows "3" and
	 * the count " / 5". At index 4 the label uses the no-next format with the current action's
	 * name.
	 */
	void updateActionText() {
		if( mTvNextAction != null && mYogaLessonModel != null && !mYogaLessonModel.getActions().isEmpty() ) {
			final int startIndex = 0;
			final int size = mYogaLessonModel.getActions().size();
			// An index out of range returns from the whole method, leaving all three labels
			// unchanged, as after the lesson end sets the index to the action count.
			if (mPlayingActionIndex < startIndex || mPlayingActionIndex > size - 1) {
				return;
			}
			if (mPlayingActionIndex == size - 1) {
				mTvNextAction.setText(String.format(getString(R.string.text_without_next_action_name),
						mYogaLessonModel.getActions().get(mPlayingActionIndex).name));
			} else {
				mTvNextAction.setText(String.format(getString(R.string.text_with_next_action_name),
						mYogaLessonModel.getActions().get(mPlayingActionIndex + 1).name));
			}
		}
		if( mCurrentAction != null &&  mYogaLessonModel != null && !mYogaLessonModel.getActions().isEmpty())
		{
			mCurrentAction.setText(mYogaLessonModel.getActions().get(mPlayingActionIndex).name);
		}
		if( mCurrentActionIndex != null && mActionCounts != null && mYogaLessonModel != null && !mYogaLessonModel.getActions().isEmpty() ) {
			String indexStr = String.valueOf(mPlayingActionIndex + 1);
			mCurrentActionIndex.setText(indexStr);
			mActionCounts.setText(String.format(Locale.getDefault(), " / %d", mYogaLessonModel.getActions().size()));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Result 701 is set only when PayNotifyManager asks for an upgrade notice; otherwise no result
	 * is set here before finishing.
	 */
	private void finishAndCheckUpgradeSubscription() {
        if (PayNotifyManager.getInstance().shouldNotifyUpgrade(this)) {
            setResult(701);
        }
		finish();
	}

	private void pauseAllMediaAndShowQuitMask() {
		// Status QUITTING must be set before the mask shows, because the recommendation card keys
		// check it.
		mPlayStatus = PLAY_STATUS_QUITTING;
		AnalyticsManager.getInstance().sendEvent("player", "click_video_quit");
		onAllMediaPause();
		showQuitMask();
	}

	private void pauseAllMediaAndShowPauseMask() {
		// Status PAUSING gates the pause buttons' click and key handling.
		mPlayStatus = PLAY_STATUS_PAUSING;
		AnalyticsManager.getInstance().sendEvent("player", "click_video_pause");
		onAllMediaPause();
		clearTransformAnimation();
		showPauseMask();
		UserOperationRecorder.getInstance().recordOperation("0x");
	}

	public void clearTransformAnimation() {
		if (null != mTransitionAnimation) {
			mTransitionAnimation.clearAnimation();
		}
	}

	/**
	 * Cancels the countdown, fills the bottom bar to the full lesson, then shows the finish layout
	 * with or without recommendations and wires its cards and feedback buttons.
	 */
	private void showFinishMask() {
		cancelCountdown();
		if (mBottomProgress != null) {
			// The bar is filled to the lesson duration, whatever the counted position is.
			setActionsProgress((int) mYogaLessonModel.duration);
		}
		UserOperationRecorder.getInstance().recordOperation("0E");
		List<RecommendLesson> recommendLessons = mYogaLessonModel.endRelations;
		if(recommendLessons != null && recommendLessons.size() > 0){
			findViewById(R.id.finish_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.finish_layout_without_recmd).setVisibility(View.GONE);
		} else {
			findViewById(R.id.finish_layout).setVisibility(View.GONE);
			findViewById(R.id.finish_layout_without_recmd).setVisibility(View.VISIBLE);
		}

		RelativeLayout courseFinishLayout = (RelativeLayout) findViewById(R.id.course_finish_layout);
		LinearLayout centerContainer = (LinearLayout) courseFinishLayout.findViewById(R.id.recommend_item_center);
		LinearLayout leftContainer = (LinearLayout) courseFinishLayout.findViewById(R.id.recommend_item_left);
		LinearLayout rightContainer = (LinearLayout) courseFinishLayout.findViewById(R.id.recommend_item_right);
		courseFinishLayout.setOnClickListener(this);
		centerContainer.setOnClickListener(this);
		leftContainer.setOnClickListener(this);
		rightContainer.setOnClickListener(this);
		centerContainer.setOnFocusChangeListener(mOnFocusChangeListener);
		leftContainer.setOnFocusChangeListener(mOnFocusChangeListener);
		rightContainer.setOnFocusChangeListener(mOnFocusChangeListener);

		// The left card takes focus so remote navigation starts on the mask.
		leftContainer.requestFocus();

		// Cards are filled and tagged only with at least three recommendations; with one or two,
		// the layout with recommendations shows but its cards keep no tag.
		if (recommendLessons != null && recommendLessons.size() >= 3) {
			RecommendLesson leftModel = recommendLessons.get(0);
			((TextView) leftContainer.findViewById(R.id.title_left)).setText(leftModel.title);
			WkCardView leftCardview = (WkCardView) leftContainer.findViewById(R.id.cardview_left);
			setData(leftCardview, leftModel);
			leftContainer.setTag(leftModel);

			RecommendLesson centerModel = recommendLessons.get(1);
			((TextView) centerContainer.findViewById(R.id.title_center)).setText(centerModel.title);
			WkCardView centerCardview = (WkCardView) centerContainer.findViewById(R.id.cardview_center);
			setData(centerCardview, centerModel);
			centerContainer.setTag(centerModel);

			RecommendLesson rightModel = recommendLessons.get(2);
			((TextView) rightContainer.findViewById(R.id.title_right)).setText(rightModel.title);
			WkCardView rightCardview = (WkCardView) rightContainer.findViewById(R.id.cardview_right);
			setData(rightCardview, rightModel);
			rightContainer.setTag(rightModel);
		}

		findViewById(R.id.feedback_btn_normal).setOnClickListener(this);
		findViewById(R.id.feedback_btn_easy).setOnClickListener(this);
		findViewById(R.id.feedback_btn_hard).setOnClickListener(this);
		findViewById(R.id.feedback_btn_normal).setOnFocusChangeListener(mOnFocusChangeListener);
		findViewById(R.id.feedback_btn_easy).setOnFocusChangeListener(mOnFocusChangeListener);
		findViewById(R.id.feedback_btn_hard).setOnFocusChangeListener(mOnFocusChangeListener);
	}

	/**
	 * The duration is parsed as a long and formatted; any failure keeps the raw string. The lock
	 * shows for a locked lesson only when the user is not logged in or not formal, and never for
	 * type 2.
	 */
	private void setData(WkCardView cardView, RecommendLesson model){
		((TextView) cardView.findViewById(R.id.cardview_name)).setText(model.name);

		String duration = model.duration;
		try {
			duration = TimeUtils.formatDurationRounded(Long.parseLong(model.duration));
		} catch (Exception ignored) { }
		cardView.setCardViewTime(duration);
		cardView.loadImage(model.cover, R.drawable.loading_failure2);
		boolean shouldLock = model.locked;
		if(model.locked) {
			shouldLock = !UserPrefs.isLoggedIn(this) || !UserPrefs.isFormal(this);
		}
		cardView.setCardViewLockVisibility(model.type == 2 ? false : shouldLock);
	}

	/**
	 * Shows the quit mask using the lesson's pause recommendations. The first call builds and
	 * wires its buttons and cards, and later calls only reshow it.
	 */
	private void showQuitMask() {
		UserOperationRecorder.getInstance().recordOperation("0A");
		if (mCourseQuitLayout == null) {
			List<RecommendLesson> recommendLessons = mYogaLessonModel.pauseRelations;
			if(recommendLessons != null && recommendLessons.size() > 0){
				findViewById(R.id.quit_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.quit_layout_without_recmd).setVisibility(View.GONE);
			} else {
				findViewById(R.id.quit_layout).setVisibility(View.GONE);
				findViewById(R.id.quit_layout_without_recmd).setVisibility(View.VISIBLE);
			}
			mCourseQuitLayout = findViewById(R.id.course_quit_layout);
			mCourseQuitLayout.setVisibility(View.VISIBLE);
			View confirmBtn = mCourseQuitLayout.findViewById(R.id.quit_btn_confirm);
			View cancelBtn = mCourseQuitLayout.findViewById(R.id.quit_btn_cancel);
			View centerLayout = mCourseQuitLayout.findViewById(R.id.recommend_item_center);
			View leftLayout = mCourseQuitLayout.findViewById(R.id.recommend_item_left);
			View rightLayout = mCourseQuitLayout.findViewById(R.id.recommend_item_right);
			confirmBtn.setOnFocusChangeListener(mOnFocusChangeListener);
			cancelBtn.setOnFocusChangeListener(mOnFocusChangeListener);
			centerLayout.setOnFocusChangeListener(mOnFocusChangeListener);
			leftLayout.setOnFocusChangeListener(mOnFocusChangeListener);
			rightLayout.setOnFocusChangeListener(mOnFocusChangeListener);
			confirmBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			centerLayout.setOnClickListener(this);
			leftLayout.setOnClickListener(this);
			rightLayout.setOnClickListener(this);
			confirmBtn.setOnKeyListener(mOnKeyListener);
			cancelBtn.setOnKeyListener(mOnKeyListener);
			centerLayout.setOnKeyListener(mOnKeyListener);
			leftLayout.setOnKeyListener(mOnKeyListener);
			rightLayout.setOnKeyListener(mOnKeyListener);
			confirmBtn.requestFocus();

			if (recommendLessons != null && recommendLessons.size() >= 3) {
				RecommendLesson leftModel = recommendLessons.get(0);
				((TextView) leftLayout.findViewById(R.id.title_left)).setText(leftModel.title);
				WkCardView leftCardview = (WkCardView) leftLayout.findViewById(R.id.cardview_left);
				setData(leftCardview, leftModel);
				leftLayout.setTag(leftModel);

				RecommendLesson centerModel = recommendLessons.get(1);
				((TextView) centerLayout.findViewById(R.id.title_center)).setText(centerModel.title);
				WkCardView centerCardview = (WkCardView) centerLayout.findViewById(R.id.cardview_center);
				setData(centerCardview, centerModel);
				centerLayout.setTag(centerModel);

				RecommendLesson rightModel = recommendLessons.get(2);
				((TextView) rightLayout.findViewById(R.id.title_right)).setText(rightModel.title);
				WkCardView rightCardview = (WkCardView) rightLayout.findViewById(R.id.cardview_right);
				setData(rightCardview, rightModel);
				rightLayout.setTag(rightModel);
			}
		} else {
			// Later calls reuse the wired layout and just return focus to the confirm button.
			mCourseQuitLayout.setVisibility(View.VISIBLE);
			mCourseQuitLayout.findViewById(R.id.quit_btn_confirm).requestFocus();
		}
	}

	/**
	 * Hides both the pause and quit masks and sets PLAYING before resuming the countdown, dub,
	 * music and video.
	 */
	private void resumeAllMediaAndHideMask() {
		mPlayStatus = PLAY_STATUS_PLAYING;
		mPauseLayout.setVisibility(View.GONE);
		if( mCourseQuitLayout != null ) {
			mCourseQuitLayout.setVisibility(View.GONE);
		}
		onAllMediaResume();
		UserOperationRecorder.getInstance().recordOperation("0y");
	}

	/**
	 * The right button is enabled only when there is a current action; otherwise it is greyed and
	 * cannot take focus, leaving only resume.
	 */
	private void showPauseMask() {
		ActionSegment playingAction = getPlayingAction();

		if (playingAction != null) {
			mPauseTitle.setVisibility(View.VISIBLE);
			mPauseTitleTextView.setVisibility(View.VISIBLE);
			mPauseTitleTextView.setText(playingAction.name);

			((TextView) mPauseBtnRight.findViewById(R.id.pause_btn_title))
					.setTextColor(getResources().getColor(R.color.white50));
			((ImageView) mPauseBtnRight.findViewById(R.id.pause_btn_image))
					.setImageResource(R.drawable.ic_exercise_video_selector);
			mPauseBtnRight.setFocusable(true);
			mPauseBtnRight.setFocusableInTouchMode(true);
		} else {
			mPauseTitleTextView.setVisibility(View.GONE);
			mPauseTitle.setVisibility(View.GONE);
			mPauseBtnRight.setFocusable(false);
			mPauseBtnRight.setFocusableInTouchMode(false);

			((TextView) mPauseBtnRight.findViewById(R.id.pause_btn_title))
					.setTextColor(getResources().getColor(R.color.pause_btn_disable_color));
			((ImageView) mPauseBtnRight.findViewById(R.id.pause_btn_image))
					.setImageResource(R.drawable.ic_exercise_video_disable);
		}
		((TextView) mPauseBtnLeft.findViewById(R.id.pause_btn_title)).setText(R.string.pause_btn_resume);
		((ImageView) mPauseBtnLeft.findViewById(R.id.pause_btn_image)).setImageResource(R.drawable.ic_resume_selector);
		((TextView) mPauseBtnRight.findViewById(R.id.pause_btn_title)).setText(R.string.pause_btn_exercise);
		mPauseLayout.setVisibility(View.VISIBLE);
		mPauseBtnLeft.requestFocus();
	}

	/**
	 * Sets the return flag before launching the step guide, so the onPause that follows keeps this
	 * activity, and passes the lesson JSON and current index.
	 */
	private void startStepGuideByVideoItem() {
		mIsPauseWithoutQuitting = true;
		ActionActivity.startThis(this, mYogaJsonStr, mPlayingActionIndex, "from_page_course");
		if (mPauseLayout != null) {
			mPauseLayout.clearFocus();
			mPauseLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A locked lesson with no login opens login with code 519 and sets the return flag; otherwise
	 * result 700 carries the lesson. Either way the activity then finishes, and a null lesson does
	 * nothing.
	 */
	private void jumpToRecommendLesson(RecommendLesson recommend) {
		if (recommend != null) {
			if (recommend.locked && !UserSession.isLoggedIn(this)) {
				mIsPauseWithoutQuitting = true;
				NavigationRouter.canOpenLogin(this, 519);
			} else {
				Intent data = new Intent();
				data.putExtra("recommend_model", recommend);
				setResult(700, data);
			}
			finish();
		}
	}

	private void feedbackAndFinish() {
		FileUtils.showToastResId(this, R.string.comment_feedback_default);
		finishAndCheckUpgradeSubscription();
	}

	/**
	 * Removing the pending dismiss first makes rapid presses restart the 1500 ms window instead of
	 * hiding the dialog early.
	 */
	private void showPreviousDialog() {
		if (null != mNextPreviousDialog) {
			mNextPreviousDialog.setMessage(getString(R.string.previous));
			mNextPreviousDialog.setIcon(R.drawable.previous_icn);
			mNextPreviousDialog.show();
			mMainHandler.removeMessages(MSG_DISMISS_DIALOG);
			mMainHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 1500);
		}
	}

	private void showNextDialog() {
		if (null != mNextPreviousDialog) {
			mNextPreviousDialog.setMessage(getString(R.string.next));
			mNextPreviousDialog.setIcon(R.drawable.next_icn);
			mNextPreviousDialog.show();
			mMainHandler.removeMessages(MSG_DISMISS_DIALOG);
			mMainHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 1500);
		}
	}

	/**
	 * The OK button dismisses the dialog allowing state loss, then finishes the activity.
	 */
	private void showFailedDialog(String detail){
		final FeedbackDialog dialog = FeedbackDialog.newInstance(detail);
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissAllowingStateLoss();
				finish();
			}
		});
		dialog.show(getFragmentManager(),"failed");
		AnalyticsManager.getInstance().sendEvent("details", "details_show_feedback");
	}
}
