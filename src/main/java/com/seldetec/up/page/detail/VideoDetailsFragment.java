/*
 * Shows a lesson's detail page on a leanback TV screen and leads from it into the player or into a
 * single action. The lesson id and source are read from the host activity's intent, and the lesson
 * is fetched through LessonCallback. On success the background poster, the text fields and a
 * looping preview video are filled in, and a horizontal grid lists the action steps. Locked
 * lessons are gated by member type, either with a re-login dialog or with a detour to the buy
 * screen whose deferred message 273 later reloads or finishes. The mode button downloads every
 * action file and then opens PlayerActivity; a step opens ActionActivity at that index. onPause
 * cancels the course download and onResume resets the button, so a download only runs while the
 * page is in front.
 */
package com.seldetec.up.page.detail;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ShadowOverlayContainer;
import android.support.v17.leanback.widget.ShadowOverlayHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.interceptor.RouteNavigator;
import com.seldetec.common.lesson.ActionSegment;
import com.seldetec.common.lesson.LessonDetail;
import com.seldetec.common.lesson.RecommendLesson;
import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.db.LessonHistoryStore;
import com.seldetec.common.page.NetworkAwareFragment;
import com.seldetec.common.util.FileUtils;
import com.seldetec.common.util.GlideLoader;
import com.seldetec.common.util.MemoryTrimListener;
import com.seldetec.common.util.PrefsHelper;
import com.seldetec.common.util.ScreenSize;
import com.seldetec.common.util.ShadowOverlayFactory;
import com.seldetec.common.util.TimeUtils;
import com.seldetec.common.util.WeakHandler;
import com.seldetec.common.widget.FoucsAnimatRelativeLayout;
import com.seldetec.common.widget.LoadingView;
import com.seldetec.up.R;
import com.seldetec.up.ScaleAnimationHelper;
import com.seldetec.up.stat.AnalyticsManager;
import com.seldetec.up.common.api.ApiRequests;
import com.seldetec.up.common.user.UserPrefs;
import com.seldetec.up.common.widget.DrawingChildInOrderRelativeLayout;
import com.seldetec.up.common.widget.FocusTextView;
import com.seldetec.up.download.CourseDownloadManager;
import com.seldetec.up.download.DebugLog;
import com.seldetec.up.download.MemoryCleaner;
import com.seldetec.up.page.dialog.ConfirmDialog;
import com.seldetec.up.page.dialog.FeedbackDialog;
import com.seldetec.up.page.dialog.LoginSucceedDialog;
import com.seldetec.up.page.dialog.MessageDialog;
import com.seldetec.up.page.dialog.UpgradeDialog;
import com.seldetec.up.page.player.ijk.widget.VideoView;
import com.google.exoplayer2.yoga.ActionActivity;
import com.google.exoplayer2.yoga.PlayerActivity;
import com.lovesport.lc.DensityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Receives focus and click events for the mode button both as a plain View listener and as the
 * child listener of FoucsAnimatRelativeLayout, and handles both in the same onFocusChange and
 * onClick.
 */
public class VideoDetailsFragment extends NetworkAwareFragment 
	implements View.OnClickListener, View.OnFocusChangeListener,
	FoucsAnimatRelativeLayout.ChildClickListener, FoucsAnimatRelativeLayout.ChildFocusListener {
	private LoadingView loadingView;
	/**
	 * True while the loading overlay from the first load is showing; LessonCallback hides the
	 * overlay and clears the flag after the first lesson is applied.
	 */
	private boolean loadPending;
	/**
	 * Its only handled message resets tickCount.
	 */
	private FragmentHandler handler;
	private int tickCount = 0;
	
	private TextView titleView;
	private TextView difficultyView;
	private TextView durationView;
	private TextView descriptionView;
	private FocusTextView modeText;
	private View bgView;

	private String lessonId;
	private String openFrom;
	/**
	 * Null until the first successful response; onClick, startDownload and the adapter all treat
	 * null as "nothing to show or start yet".
	 */
	private LessonDetail lesson;
	/**
	 * Downloads the course action files started from the mode button, while resourceDownloader
	 * only fetches the preview clip.
	 */
	private CourseDownloadManager downloadTask;
	private CourseDownloadManager resourceDownloader;
	/**
	 * Set by markDownloading and cleared by clearDownloading; while true, a second click on the
	 * mode button only shows a toast.
	 */
	private boolean downloading;
	/**
	 * Start of the current course download, used to report the elapsed milliseconds on success,
	 * failure or drop.
	 */
	private long startTime;
	private int downloadMode;
	/**
	 * True only between the course download listener's onStart and its finish or failure; step
	 * clicks and onBack use it to cancel the download and clear the files directory.
	 */
	private boolean downloadActive;
	/**
	 * Mirrors onResume/onPause so that a download finishing in the background does not launch the
	 * player.
	 */
	private boolean resumed;
	/**
	 * Cover URL cached in prefs for this lesson id, compared against the fetched cover to decide
	 * whether to update the cache.
	 */
	private String posterUrl;
	private TextView stepsTitleView;
	private StepAdapter adapter;
	
	private VideoView videoView;
	private View maskView;

	/**
	 * Holds the fragment through WeakHandler's reference, so a queued message does not keep a
	 * finished fragment alive.
	 */
	private static class FragmentHandler extends WeakHandler {
		public FragmentHandler(VideoDetailsFragment fragment) {
			super(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// The referent is gone once the fragment has been collected, in which case the message
			// is dropped.
			VideoDetailsFragment fragment = (VideoDetailsFragment) ref.get();
			if (fragment == null)
				return;

			switch (msg.what) {
			case 1: {
				fragment.tickCount = 0;
				break;
			}
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new FragmentHandler(this);
	}

	/**
	 * The ijk native libraries have to be loaded before the preview VideoView can play; the
	 * profiling begun here is ended in onStop.
	 */
	public void onStart() {
		super.onStart();
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
	}

	public void onStop() {
		super.onStop();
		cancelToast();

		IjkMediaPlayer.native_profileEnd();
	}

	/**
	 * Views are bound before loadLesson runs, because the response path writes into modeText, the
	 * text views and the adapter.
	 */
	@SuppressLint("RestrictedApi")
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_video_details, container, false);
		bgView = root.findViewById(R.id.video_details_bg);
		// The poster URL is cached in prefs keyed by the lesson id; on first open this is empty and
		// the stock background is used instead.
		posterUrl = (String) PrefsHelper.get(getActivity(), getActivity().getIntent().getStringExtra("lesson_id"), "");
		if(!TextUtils.isEmpty(posterUrl)) {
			// The override size is the screen size passed through
			// MemoryTrimListener.scaleByMemory, keeping the decoded background in step with
			// available memory.
			int width = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenWidth(getActivity()));
			int height = MemoryTrimListener.scaleByMemory(ScreenSize.getScreenHeight(getActivity()));
			Glide.with(getActivity())
			.load(posterUrl)
			.centerCrop()
			.priority(Priority.HIGH)
			.override(width, height)
			.placeholder(R.drawable.bg)
			.error(R.drawable.bg)
			.fallback(R.drawable.bg)
			.animate(R.anim.anim_alpha_in)
			.into(GlideLoader.createBackgroundTarget(bgView));
		} else {
			GlideLoader.loadResourceIntoView(getActivity(), R.drawable.bg, bgView);
		}
		HorizontalGridView gridView = (HorizontalGridView) root.findViewById(R.id.video_details_steps);
		adapter = new StepAdapter();
		gridView.setAdapter(adapter);
		gridView.setHorizontalMargin(DensityUtil.dpToPx(40));
		
		bindViews(root);
		loadLesson(getActivity().getIntent());
		
		// One Toast is created here and reused by showToast, so repeated notices replace the text
		// rather than queue new toasts.
		toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
		AnalyticsManager.getInstance().sendEvent("page_create", "details");
		return root;
	}

	/**
	 * Code 273 is the one deferred before opening the buy screen: when it arrives, an unpaid user
	 * leaves the page and a paid user gets the lesson reloaded.
	 */
	@Override
	public void onMessage(int what, Object payload) {
		switch (what) {
		case 273:
			if (getActivity() == null) {
				return;
			}
			if (!UserSession.isPayed(getActivity())) {
				getActivity().finish();
			} else {
				loadLesson(getActivity().getIntent());
			}
			break;
		}
	}

	/**
	 * Shows the loading overlay; loadLesson calls it only while no lesson has been received.
	 */
	public void dispatchDeferredMessage() {
		if (loadingView != null) {
			loadingView.showLoading(R.drawable.xml_loading_bg,
					R.drawable.loading);
		}
	}

	public void updateNetworkState() {
		if (loadingView != null && isAttached()) {
			loadingView.hideLoading();
		}
	}

	/**
	 * The intent is stored back on the activity so that later reloads, such as the one in
	 * onMessage, read the same lesson_id and open_from extras.
	 */
	public void loadLesson(Intent intent) {
		lessonId = intent.getStringExtra("lesson_id");
		openFrom = intent.getStringExtra("open_from");

		getActivity().setIntent(intent);
		DebugLog.log("AlexR","refreshData() 208");
			// A reload of an already shown lesson keeps the current content visible instead of
			// covering it with the loading overlay.
			if (lesson == null) {
				dispatchDeferredMessage();
				this.loadPending = true;
			}
			ApiRequests.fetchLessonDetail(getActivity(),lessonId,
					String.valueOf(UserPrefs.getUserId(getActivity())),openFrom,new LessonCallback());
	}

	@Override
	public void onNetworkStateChanged(int pastState, int newState) {
	}

	/**
	 * Request 100 finishes the page on result 102. Request 600 is the player started from
	 * startDownload: result 700 carries a recommended lesson to open next, and result 701 fetches
	 * a prompt and shows an upgrade dialog when it has a non-empty playFinisDialog.img.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			switch (resultCode) {
			case 102:
				getActivity().finish();
				break;
			}
		}else if(requestCode == 600){
			if(resultCode == 700){
				RecommendLesson recommendLesson = data.getParcelableExtra("recommend_model");
				// The current page is finished before the next lesson's detail page is started, so
				// detail pages do not pile up on the back stack.
				getActivity().finish();//navigate to next lesson
				DetailsActivity.start(getActivity(),String.valueOf(recommendLesson.id),
							recommendLesson.cover,recommendLesson.name,
							recommendLesson.openFrom);
			}else if(resultCode == 701){
				ApiRequests.fetchPrompt(getActivity(), new JsonCallback() {
		            @Override
		            public void onSuccess(JSONObject response) {
		                if (response!=null){
		                    JSONObject object = response.optJSONObject("playFinisDialog");
		                    if (object!=null){
		                        String image = object.optString("img");
		                        if (!TextUtils.isEmpty(image)) {
		                            UpgradeDialog.newInstance()
		                                    .setImageUrl(image)
		                                    .show(getFragmentManager(),"notify_upgrade");
		                        }
		                    }

		                }
		            }

		            @Override
		            public void onError(int statusCode, Throwable throwable) {
		                
		            }
		        });
			}
		}
	}

	/**
	 * The dialog's OK button both dismisses it and finishes the activity, so any failure shown
	 * here ends the page; nothing happens when the fragment has no activity.
	 */
	private void  showFailure( String message) {
		if (getActivity() != null) {
			final FeedbackDialog dialog = FeedbackDialog.newInstance(message);
			dialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismissAllowingStateLoss();
					getActivity().finish();
				}
			});
			dialog.show(getFragmentManager(), "failed");
			AnalyticsManager.getInstance().sendEvent("details", "details_show_feedback");
			AnalyticsManager.getInstance().onEvent("DETAIL_LESSON_DOWNLOAD_FAIL");
		}
	}
	
	/**
	 * Applies the lesson response and then decides, from the locked flag and the member type,
	 * whether the user may stay on the page.
	 */
	private class LessonCallback extends JsonCallback {
		@Override
		public void onSuccess(JSONObject response) {
			DebugLog.log("AlexR","refreshData() onSuccess 237  is response null :" + (response == null));
			// A response arriving after the fragment has detached is ignored, since the views and
			// activity it would touch are gone.
			if (!isAttached()) {
				DebugLog.log("AlexR","refreshData() onSuccess !isResume() 240");
				return;
			}

			if (getActivity() == null) {
				DebugLog.log("AlexR","refreshData() onSuccess getActivity() == null  244");
				return;
			}

			if (response == null) {
				return;
			}
			
			// The response must carry a lesson object, yet applyLesson receives the whole
			// response, not just that object.
			JSONObject joLesson = response.optJSONObject("lesson");
			if (null == joLesson) {
				DebugLog.log("AlexR","refreshData() onSuccess null == joLesson  252");
				return;
			}
			
			applyLesson(response);
			
			if (loadPending) {
				updateNetworkState();
				loadPending = false;
			}
		
			// Example: memberType 2 with locked true clears the session, shows the login dialog
			// and returns; memberType 0 with locked true goes to the buy screen; memberType 1 is
			// never gated, and only logs an event when the user is paid.
			boolean isLocked = joLesson.optBoolean("locked");
			int memberType = UserSession.getFormalStatus(getActivity());
			boolean isFormal = UserSession.isPayed(getActivity());
			if (!isLocked){
				if(!isFormal)
					AnalyticsManager.getInstance().sendEvent("details", "click_free_video_user_without_payment");
				else 
					AnalyticsManager.getInstance().sendEvent("details", "click_free_video_paid_user");
			}
			
			if (3 == memberType || 2 == memberType) {
				if (isLocked) {
					// The session is cleared before the dialog appears, so every way out of it
					// (confirm, cancel or dismiss) ends with the activity finished.
					UserSession.clear(getActivity());
					final ConfirmDialog dialog = ConfirmDialog
							.newInstance(getString(R.string.invalid_login), getString(R.string.please_login_again),
									getString(R.string.log_in), getString(R.string.cache_clean_cancel_btn));
					dialog.setIconRes(R.drawable.login_icn);
					dialog.setListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirmClick() {
							NavigationRouter.canOpenSignUp(getActivity(), "", false, false);
							getActivity().finish();
							AnalyticsManager.getInstance().onEvent("details_goto_login");
						}

						@Override
						public void onCancelClick() {
							getActivity().finish();
							AnalyticsManager.getInstance().onEvent("details_cancel_login");
						}
					});
					dialog.setCancelListener(new ConfirmDialog.ConfirmCancelListener() {
						@Override
						public void onCancelled(DialogInterface dialog) {
							getActivity().finish();
						}
					});
					dialog.show(getFragmentManager(), "login");
					AnalyticsManager.getInstance().onEvent("details_notify_login");
					return;
				}
			}

			if (1 != memberType && isLocked) {
				// Message 273 is deferred before the buy screen opens, and it is the code
				// onMessage handles to reload or finish afterwards.
				deferMessage(273, null);
				RouteNavigator.navigateToBuyForResult(getActivity(), 273, "details");
				Log.v("ROBINHALL", "VideoDetail: " + lessonId);
			} else if (isFormal && 1 == memberType){
				AnalyticsManager.getInstance().sendEvent("details", "click_locked_video_paid_user");
			}
		}

		/**
		 * A failed request shows the failure dialog with an empty message, and its OK button
		 * closes the page.
		 */
		@Override
		public void onError(int statusCode, Throwable throwable) {
			DebugLog.log("AlexR","refreshData() onFailure 223");
			if (getActivity() != null && isAttached()) {
				showFailure("");
			}
		}
	}

	/**
	 * Downloads the preview clip named by the lesson, with its MD5 as the map value, then plays it
	 * in a loop in place of the mask.
	 */
	private void  prepareVideo(){
		final String previewUrl = lesson.previewUrl;
		// A reload replaces the preview download of the lesson shown before.
		if (resourceDownloader != null) {
			resourceDownloader.cancelAll();
		}
		resourceDownloader = CourseDownloadManager.create(getActivity(), new CourseDownloadManager.DownloadListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onPrepare() {
			}

			@Override
			public void onProgress(float progress) {
			}

			@Override
			public void onFinish() {
				// The downloaded clip is looked up through FileUtils.getHashedFile keyed by the
				// preview URL; the mask is hidden even when no file is found.
				File videoFile = FileUtils.getHashedFile(getActivity(), previewUrl);
				maskView.setVisibility(View.GONE);
				if(videoFile != null && videoFile.exists()){
					// videoView is null after releasePlayer, in which case a late finish is
					// ignored.
					if(videoView == null)
						return;
					videoView.setVisibility(View.VISIBLE);
					String path = videoFile.getAbsolutePath();
					videoView.setVideoURI(Uri.parse(path));
					videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(IMediaPlayer mp) {
							mp.setLooping(true);
						}
					});
					videoView.start();
				}
			}

			@Override
			public void onFailed(String reason) {

			}
		});
		Map<String, String> map = new HashMap<>();
		map.put(previewUrl, lesson.previewMd5);
		resourceDownloader.downloadFiles(map);
	}
	/**
	 * Builds the model from the whole response, refreshes the step grid, starts the preview
	 * download, caches a changed cover under the lesson id, fills the text views and switches the
	 * mode button to its focused start text.
	 */
	private void applyLesson(JSONObject data) {
		if (data == null) {
			getActivity().finish();
		}
		lesson = new LessonDetail(data);
		adapter.notifyDataSetChanged();

		DebugLog.log("AlexR","refreshData() convert data t o model  400");
		prepareVideo();
		AnalyticsManager.getInstance().sendEvent("details_lesson_name", lesson.name);
		if (!TextUtils.isEmpty(lesson.cover) && !lesson.cover.equals(posterUrl)) {
			if(getActivity() != null) {
				PrefsHelper.put(getActivity(), lessonId, lesson.cover);
			}
		}
		bindLessonData(lesson);
		modeText.setFocusText(getString(R.string.start_lesson));
	}
	
	/**
	 * The VideoView is made unfocusable in every mode so that D-pad focus only moves between the
	 * mode button and the step grid; focus starts on the mode button.
	 */
	private void bindViews(View root) {
		loadingView = (LoadingView) root.findViewById(R.id.loading_view);

		titleView = (TextView) root.findViewById(R.id.video_details_title);
		difficultyView = (TextView) root.findViewById(R.id.video_details_difficulty_des);
		durationView = (TextView) root.findViewById(R.id.video_details_action_duration);
		descriptionView = (TextView) root.findViewById(R.id.video_details_des);

		maskView = root.findViewById(R.id.details_fragment_video_mask);
		videoView = (VideoView)root.findViewById(R.id.details_fragment_video_view);
		videoView.setFocusable(false);
		videoView.setClickable(false);
		videoView.setFocusableInTouchMode(false);

		stepsTitleView = (TextView) root.findViewById(R.id.video_details_steps_title);
		
		FoucsAnimatRelativeLayout mode = (FoucsAnimatRelativeLayout) root.findViewById(R.id.video_details_mode);
		mode.setChildFocusChangeListener(this);
		mode.setChildClickListener(this);
		modeText = (FocusTextView) root.findViewById(R.id.video_details_mode_text1);
		modeText.setNormalText(getString(R.string.let_s_go));

		root.findViewById(R.id.video_details_mode1).requestFocus();
	}
	
	/**
	 * Each field is written only when the model has a value for it, so an empty name, a duration
	 * of zero or less, or a missing action list leaves the text from the layout in place.
	 */
	private void bindLessonData(LessonDetail lesson) {
		if (null == lesson) {
			return;
		}

		if (null != titleView && !TextUtils.isEmpty(lesson.name)) {
			titleView.setText(lesson.name);
		}

		if (null != difficultyView && !TextUtils.isEmpty(lesson.difficulty)) {
			difficultyView.setText(lesson.difficulty);
		}
		
		if (null != durationView && lesson.duration > 0) {
			durationView.setText(TimeUtils.formatDurationRounded(lesson.duration));
		}
		
		if (null != descriptionView && !TextUtils.isEmpty(lesson.desc)) {
			descriptionView.setText(lesson.desc);
		}
		
		if (null != stepsTitleView && null != lesson.actions) {
			// The step count fills the exercises string; a lesson with 12 actions passes "12" to
			// it.
			stepsTitleView.setText(getString(R.string.exercises, String.valueOf(lesson.actions.size())));
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the mode1 container reacts: its text switches to the focused look and its highlight
		// rectangle is shown on focus and hidden, but still laid out, without it.
		if (v instanceof DrawingChildInOrderRelativeLayout) {
			switch (v.getId()) {
			case R.id.video_details_mode1:
				modeText.applyFocus(hasFocus);
				v.findViewById(R.id.video_details_mode1_rect).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof DrawingChildInOrderRelativeLayout) {
			switch (v.getId()) {
			case R.id.video_details_mode1:
				// Nothing to start before the lesson detail has arrived.
				if (lesson == null) {
					break;
				}
				AnalyticsManager.getInstance().onEvent("DETAIL_MODE_GUIDE_CLICK");
				AnalyticsManager.getInstance().sendEvent("DETAIL_MODE_GUIDE_CLICK_WITH_PARAM", String.valueOf(lesson.id));
				UserOperationRecorder.getInstance().recordOperation("0n");
                AnalyticsManager.getInstance().sendEvent("details", "click_learning_mode_btn");
				// While a course download is flagged, the click only repeats the notice instead of
				// starting a second download.
				if (downloading) {
					showToast(getString(R.string.downloading_course_notice));
				} else {
					startDownload(1);
				}
				break;
			}
		}
	}

	private Toast toast;

	private void showToast(String message) {
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * A SecurityException from cancel is swallowed so that onStop always completes.
	 */
	private void cancelToast() {
		if (toast != null) {
			try {
				toast.cancel();
			} catch (SecurityException e) {

			}
		}
	}

	/**
	 * Flags the download, records its start time and mode, then checks free storage against the
	 * lesson's total size in MB before downloading the actions; with too little space it shows the
	 * clear-memory dialog and resets the button.
	 */
	private void startDownload(final int mode) {
		if (lesson == null || getActivity() == null) {
			return;
		}

		AnalyticsManager.getInstance().onEvent("download_course_btn_click");
		markDownloading(mode);

		this.startTime = System.currentTimeMillis();
		this.downloadMode = mode;
		downloadTask = CourseDownloadManager.create(getActivity(), new CourseDownloadManager.DownloadListener() {
			@Override
			public void onStart() {
				if (getActivity() == null) {
					return;
				}

				downloadActive = true;
				showToast(getString(R.string.download_start_notice));
				if (mode == 1) {
					modeText.showDownloading();
				}
			}

			@Override
			public void onPrepare() {
				// Re-applies the preparing state on the button for the same mode.
				markDownloading(mode);
			}

			@Override
			public void onProgress(float progress) {
				if (getActivity() == null) {
					return;
				}

				if (mode == 1) {
					modeText.setProgress(progress);
				}
			}

			@Override
			public void onFinish() {
				// The player is opened only while the page is resumed; if the page was paused,
				// onPause has already cancelled the task. Mode 1 records operation 0p and mode 0
				// records 0q before the progress report and the history save.
				if (resumed) {
					AnalyticsManager.getInstance().onEvent("download_course_successfully");
					switch (mode) {
					case 0:
						UserOperationRecorder.getInstance().recordOperation("0q");
						break;
					case 1:
						UserOperationRecorder.getInstance().recordOperation("0p");
						break;
					}
					AnalyticsManager.getInstance().reportLessonProgress(getActivity(), String.valueOf(lesson.id), mode,
							System.currentTimeMillis() - startTime, "success");
					LessonHistoryStore.saveLessonHistory(getActivity(), lesson.getLessonHistory(mode, 0));
					downloadActive = false;
					// Request code 600 routes the player's result back to onActivityResult. The
					// downloading flag stays set here and is cleared by onResume when the user
					// comes back.
					PlayerActivity.startThis(getActivity(), lesson.json, 600);
				}
			}

			@Override
			public void onFailed(final String reason) {
				if (getActivity() == null) {
					return;
				}
				// A failure resets the button, shows the failure dialog, which finishes the page,
				// and reports the elapsed time with the failure reason.
				downloadActive = false;
				clearDownloading();
				showFailure(reason);
				AnalyticsManager.getInstance().reportLessonProgress(getActivity(),
						String.valueOf(lesson.id), mode, System.currentTimeMillis() - startTime, reason);
			}

		});
		if (MemoryCleaner.freeMemory(getActivity(), lesson.getTotalSizeMb())) {
			downloadTask.downloadCourses(lesson.getActions());
		} else {
			showClearMemoryDialog();
			clearDownloading();
		}
	}

	private void showClearMemoryDialog() {
		// The positive button's text depends on whether an optimizer is available, but its click
		// always calls launchOptimizer.
		boolean canClean = MemoryCleaner.hasOptimizer(getActivity());

		MessageDialog dialog = new MessageDialog();
		if (canClean) {
			dialog.setPositiveText(getString(R.string.clear_memory_jump));
		} else {
			dialog.setPositiveText(getString(R.string.clear_memory_sure));
		}

		dialog.setMessage(getString(R.string.no_available_space));
		dialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MemoryCleaner.launchOptimizer(getActivity());
				dialog.dismiss();
			}
		});
		dialog.show(getFragmentManager(), "clear");
	}

	/**
	 * Only mode 1 has a button to update; other modes only set the flag.
	 */
	private void markDownloading(int mode) {
		this.downloading = true;
		if (mode == 1) {
			modeText.showPreparing();
		}
	}

	private void clearDownloading() {
		this.downloading = false;
		if (null != modeText) {
			modeText.reset();
		}
	}
	
	/**
	 * A download still flagged at destruction is reported as "drop" with the time since it
	 * started.
	 */
	@Override
    public void onDestroy() {
	    super.onDestroy();
	    releasePlayer();
	    if (resourceDownloader != null) {
	    	resourceDownloader.cancelAll();
	    }
	    if (downloading) {
	    	AnalyticsManager.getInstance().reportLessonProgress(getActivity(), String.valueOf(lesson.id), downloadMode,
					System.currentTimeMillis() - startTime, "drop");
	    }
    }
	
	/**
	 * The course download is cancelled when the page leaves the front, and resumed is cleared so
	 * that no late callback launches the player.
	 */
	public void onPause() {
		super.onPause();
		resumed = false;
		if(videoView != null) {
			videoView.pause();
		}
		cancelDownloadTask();
	}
	
	public void onResume() {
		super.onResume();
		AnalyticsManager.getInstance().sendEvent("page_start", "课程详情页");
		UserOperationRecorder.getInstance().recordOperation("0m");
		resumed = true;
		checkGuideBuy();
		// Resets the button, since any download was cancelled in onPause.
		clearDownloading();
		if(videoView != null) {
			videoView.start();
		}
		// A formal user no longer needs the renew dialog, so it is dismissed if one is still
		// showing.
		if(UserPrefs.isFormal(getActivity())){
			LoginSucceedDialog dialog = (LoginSucceedDialog) getFragmentManager().findFragmentByTag("renew");
			if(dialog != null){
				dialog.dismissAllowingStateLoss();
			}
		}
	}
	
	/**
	 * focusView is the focusable wrapper around the step image, either the shadow container or the
	 * bare ImageView, and carries the position tag and the click listener.
	 */
	private static class ItemViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;
		public TextView timeView;
		FrameLayout picHolder;
		View focusView;

		ItemViewHolder(View rootView, View v) {
			super(rootView);
			picHolder = (FrameLayout) rootView.findViewById(R.id.item_pic_holder);
			titleView = (TextView) rootView.findViewById(R.id.item_title);
			timeView = (TextView) rootView.findViewById(R.id.item_time);
			focusView = v;
		}
	}
	
	/**
	 * Lists the lesson's action steps straight from the lesson field, so notifyDataSetChanged in
	 * applyLesson is what refreshes it.
	 */
	private class StepAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnFocusChangeListener{

		private Drawable placeholder;
		/**
		 * Consumes D-pad down so focus cannot leave a step downward; it is attached only to shadow
		 * containers.
		 */
		private View.OnKeyListener keyFilter = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
					return true;
				}

				return false;
			}
		};

		private LayoutInflater inflater;
		
		StepAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}
		
		@Override
		public int getItemCount() {
			return (lesson != null && lesson.actions != null) ? lesson.actions.size() : 0;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View root = inflater.inflate(R.layout.item_movie, parent, false);
			FrameLayout frame = (FrameLayout) root.findViewById(R.id.item_pic_holder);
			View focusableHolder = null;
			// The image is added in code with the id item_pic so onBindViewHolder can find it;
			// FIT_XY, set last, is the scale type in effect.
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setId(R.id.item_pic);
			image.setScaleType(ImageView.ScaleType.FIT_XY);

			ShadowOverlayHelper.Options options = ShadowOverlayHelper.Options.DEFAULT;
			options.roundedCornerRadius(3);
			ShadowOverlayContainer container = ShadowOverlayFactory.createOverlayContainer(getActivity(), options);
			// When the factory returns no container, the bare image becomes the focusable view,
			// without the D-pad filter.
			if (container != null) {
				container.wrap(image);
				container.setFocusable(true);
				container.setFocusableInTouchMode(true);
				container.setBackgroundResource(R.color.login_view_bg);
				frame.addView(container);

				container.setOnFocusChangeListener(this);
				container.setOnKeyListener(keyFilter);
				focusableHolder = container;
			} else {
				image.setFocusable(true);
				image.setFocusableInTouchMode(true);
				image.setOnFocusChangeListener(this);
				frame.addView(image);
				focusableHolder = image;
			}

			return new ItemViewHolder(root, focusableHolder);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ItemViewHolder viewHolder = (ItemViewHolder) holder;
			// Positions beyond the current action list are left unbound, in case the list changed
			// under the view.
			if (lesson == null || lesson.actions == null || lesson.actions.size() <= position) {
				return;
			}
			ActionSegment step = lesson.actions.get(position);
			if (step != null) {
				viewHolder.titleView.setText(step.name);
				viewHolder.timeView.setText(TimeUtils.formatDurationExact(step.duration));
				ImageView imageView = (ImageView) viewHolder.picHolder
						.findViewById(R.id.item_pic);
				if (null == placeholder) {
					placeholder = getActivity().getResources().getDrawable(
							R.drawable.loading_failed);
				}

				if (getActivity() != null) {
					Glide.with(getActivity().getApplicationContext())
							.load(step.cover)
							.asBitmap()
							.skipMemoryCache(false)
							.placeholder(R.drawable.imag_defualt_icn)
							.error(R.drawable.imag_defualt_icn)
							.fallback(R.drawable.imag_defualt_icn)
							.fitCenter()
							.transform(new RoundedCornersTransformation(getActivity() , 4 , 0))
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(imageView);
				}
				viewHolder.focusView.setTag(position);
				viewHolder.focusView.setOnClickListener(this);
			}
		}
		
		/**
		 * A running course download is cancelled and the files directory cleared before the chosen
		 * action opens at its tagged index.
		 */
		@Override
		public void onClick(View v) {
			UserOperationRecorder.getInstance().recordOperation("0r");
			if (downloadActive) {
				cancelDownloadTask();
				FileUtils.clearFilesDir(getActivity());
			}
			int start = (Integer) v.getTag();
			AnalyticsManager.getInstance().onEvent("DETAIL_ACTION_CLICK");
			AnalyticsManager.getInstance().sendEvent("DETAIL_ACTION_CLICK_WITH_PARAM", String.valueOf(lesson.id));
            AnalyticsManager.getInstance().sendEvent("details", "click_single_action");
			ActionActivity.startThis(getActivity(), lesson.json, start, "video_detail");
		}

		
		/**
		 * On a shadow container, finds the item title two levels up and sets its focusable,
		 * clickable and selected state from the focus change; any focused view then gets the
		 * rounded focus background and the scale animation.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			//move title
			if (v instanceof ShadowOverlayContainer){
				View viewParent = (View) v.getParent();
				if (viewParent != null){
					ViewGroup grandParent = (ViewGroup) viewParent.getParent();
					if (grandParent != null) {
						TextView title = (TextView) grandParent.findViewById(R.id.item_title);
						if (hasFocus){
							title.setFocusable(true);
							title.setClickable(true);
							title.setSelected(true);
							title.onWindowFocusChanged(true);
						}else {
							title.setFocusable(false);
							title.setClickable(false);
							title.setSelected(false);
							title.onWindowFocusChanged(false);
						}
					}
				}
			}
			v.setBackgroundResource(hasFocus ? R.drawable.focus_rec_round : R.color.transparent);
			ScaleAnimationHelper.animateScale(v, hasFocus);
		}
	}
	
	/**
	 * Consumes every key except confirm keys, back and escape.
	 */
	private View.OnKeyListener keyFilter2 = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return !isConfirmKey(keyCode) && keyCode != KeyEvent.KEYCODE_BACK
					&& keyCode != KeyEvent.KEYCODE_ESCAPE;
		}
	};
	
	/**
	 * Treats D-pad center, space, enter and numpad enter as confirm keys.
	 */
	public static boolean isConfirmKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_SPACE:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			return true;
		}

		return false;
	}

	/**
	 * Clears downloaded files only while a course download is active, then cancels the download
	 * and releases the player.
	 */
	public void onBack() {
		if (downloadActive) {
			FileUtils.clearFilesDir(getActivity());
		}
		releasePlayer();
	}

	/**
	 * Nulling the task makes repeated calls from onPause, releasePlayer and step clicks harmless.
	 */
	private void cancelDownloadTask() {
		if(downloadTask != null){
			downloadTask.cancelAll();
			downloadTask = null;
		}
	}

	/**
	 * videoView is nulled after release so that onPause, onResume and the preview callback skip
	 * it.
	 */
	private void releasePlayer() {
		cancelDownloadTask();
		if(videoView != null) {
			videoView.release();
			videoView = null;
		}
	}

	/**
	 * Example: when IS_FIRST_EXERCISE and GUIDE_BUY_IS_SHOWED are both true and the user is an
	 * unpaid trial user, the showed flag is reset to false and the guide-buy route opens, so it
	 * fires once until the flag is set again.
	 */
	private void checkGuideBuy() {
		if (getActivity() != null) {
			boolean isFirstExit = (Boolean) PrefsHelper.get(getActivity(),
					"IS_FIRST_EXERCISE", false);
			boolean isHadPop = (Boolean) PrefsHelper.get(getActivity(),
					"GUIDE_BUY_IS_SHOWED", false);
			if (isFirstExit && isHadPop) {
				if (UserSession.isExperienceUnpaid(getActivity())) {
					PrefsHelper.put(getActivity(), "GUIDE_BUY_IS_SHOWED",
							false);
					RouteNavigator.navigateToRoute(getActivity(), "/user/guidebuy");
				}
			}
		}
	}
	
}
