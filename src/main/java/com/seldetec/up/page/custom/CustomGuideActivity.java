/*
 * Runs a guided questionnaire screen. On create it loads intro lines and questions from
 * CustomPageData. A one-second interval then appends one intro line per tick to a scrolling hint
 * list, and after the last line it turns the first option into a start button. Start shows
 * question 0. Each option click records the option, appends a hint made from the question's hint
 * format and the option label, and shows the question whose index equals the option's nextStep; a
 * nextStep of -2 uploads the chosen key/value pairs instead. Back pops the last choice and
 * re-shows that choice's question.
 */
package com.seldetec.up.page.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.up.R;
import com.seldetec.up.stat.AnalyticsManager;
import com.seldetec.up.drawable.LogoSpinner;
import com.seldetec.up.page.custom.CustomPageData.Question;
import com.seldetec.up.page.custom.CustomPageData.QuestionOption;
import com.lovesport.lc.AutoTextView;
import com.lovesport.lc.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CustomGuideActivity extends Activity {

	private LayoutInflater          inflater;
	private ScrollView              scrollView;
	private ImageView               firstLoadingImage;
	private LinearLayout            guideListLayout;
	private View                    selectLayout;
	private TextView                firstOption;
	private TextView                secondOption;
	private TextView                thirdOption;
	private TextView                fourthOption;
	private TextView                titleText;
	private View                    guideListPlace;

	private ImageView               leftLoadingImage;

	private AnimationDrawable       loadingAnimation;
	/**
	 * Filled by initData; the interval in startCountdown reads it by tick number, so it must be
	 * filled before startCountdown(1) runs.
	 */
	private List<String>            loadingTexts              = new ArrayList<>();
	/**
	 * Holds every message passed to addHintMessage, in the order added.
	 */
	private List<String>            shownHints                = new ArrayList<>();
	/**
	 * showQuestion looks questions up by their index field, not by list position.
	 */
	private List<Question>          questions                 = new ArrayList<>();
	/**
	 * Options in the order chosen. It is the undo stack for onBackPressed and the source of the
	 * upload parameters.
	 */
	private List<QuestionOption>    selectedOptions           = new ArrayList<>();
	/**
	 * Set to 1 by startCountdown and to 2 once the start button appears.
	 */
	private int currentStep;
	private Question lastQuestion;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customguide);

		inflater = LayoutInflater.from(this);
		scrollView = (ScrollView) findViewById(R.id.custom_scrollView);
		firstLoadingImage = (ImageView) findViewById(R.id.custom_first_loading);
		guideListLayout = (LinearLayout) findViewById(R.id.custom_guide_list);
		selectLayout = findViewById(R.id.custom_select_layout);
		firstOption = (TextView) findViewById(R.id.custom_select_0);
		secondOption = (TextView) findViewById(R.id.custom_select_1);
		thirdOption = (TextView) findViewById(R.id.custom_select_2);
		fourthOption = (TextView) findViewById(R.id.custom_select_3);
		titleText = (TextView) findViewById(R.id.custom_guide_title);
		guideListPlace = findViewById(R.id.custom_guide_list_place);
		leftLoadingImage = (ImageView) findViewById(R.id.custom_left_loding);

		initData();

		// The cast needs the image in custom_first_loading to be an AnimationDrawable; it is
		// stopped when the start button appears.
		loadingAnimation = (AnimationDrawable) firstLoadingImage.getDrawable();
		loadingAnimation.start();

		// The cast needs leftLoadingImage's parent to be a RelativeLayout; the spinner is sized to
		// 360 scaled by DensityUtil in both directions.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftLoadingImage.getLayoutParams();
		params.height = DensityUtil.scale(360);
		params.width = DensityUtil.scale(360);
		leftLoadingImage.setLayoutParams(params);

		LogoSpinner spinner = new LogoSpinner();
		leftLoadingImage.setImageDrawable(spinner);
		spinner.start();

		startCountdown(1);

		AnalyticsManager.getInstance().sendEvent("page_create", "custom_guide");
	}

	private void initData() {
		CustomPageData.addIntroLines(loadingTexts);
		CustomPageData.buildQuestions(questions);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserOperationRecorder.getInstance().recordOperation("0M");
		AnalyticsManager.getInstance().sendEvent("page_start", "custom_guide");
	}

	/**
	 * Only step 1 has a case; any other value just sets currentStep.
	 */
	private void startCountdown(int step) {
		currentStep = step;
		switch (step) {
			case 1:
				selectLayout.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the option rows' space while the intro plays; showQuestion later
				// switches them to GONE.
				firstOption.setVisibility(View.INVISIBLE);
				secondOption.setVisibility(View.INVISIBLE);
				thirdOption.setVisibility(View.INVISIBLE);
				fourthOption.setVisibility(View.INVISIBLE);
				titleText.setVisibility(View.GONE);
				firstLoadingImage.setVisibility(View.VISIBLE);

				Observable.interval(1000, TimeUnit.MILLISECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Subscriber<Long>() {
							@Override
							public void onCompleted() {

							}

							@Override
							public void onError(Throwable e) {

							}

							@Override
							public void onNext(Long index) {
								int position = index.intValue();
								// The interval counts 0, 1, 2…, so for n intro lines, ticks 0..n-1
								// each add one line and tick n shows the start button. With 3
								// lines the button appears on the fourth tick, about 4 s in, and
								// the interval ends there.
								if (position == loadingTexts.size()) {
									// Unsubscribing here ends the interval, so no later tick calls
									// loadingTexts.get with an index past the end.
									unsubscribe();
									firstLoadingImage.setVisibility(View.INVISIBLE);
									loadingAnimation.stop();
									firstOption.setText(R.string.custom_start);
									firstOption.setVisibility(View.VISIBLE);
									// The start button is the first option view; showQuestion
									// later replaces this listener with optionClickListener.
									firstOption.setOnClickListener(startClickListener);
									firstOption.requestFocus();
									currentStep = 2;
								} else {
									addHintMessage(false, loadingTexts.get(position));
								}
							}
						});
				break;
		}
	}

	/**
	 * Shows the result dialog right away, then sends one parameter per chosen option. Two options
	 * with the same key leave only the later value in the map.
	 */
	private void uploadResults() {
		CustomResultDialog.create().show(getFragmentManager(), "custom_result");

		HashMap<String, String> params = new HashMap<>();
		for (QuestionOption option : selectedOptions) {
			params.put(option.key, option.value);
		}
		ApiClient.getUserInfo(this, params, new JsonCallback() {
			@Override
			public void onError(int code, Throwable error) {
				// On failure only a toast is shown and the screen stays open.
				Toast.makeText(CustomGuideActivity.this, "error", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(JSONObject data) {
				// The timer emits once and then completes, so onCompleted opens
				// CustomLessonActivity with EXTRA_SHOW_MASK about two seconds after success and
				// closes this screen.
				Observable.timer(2, TimeUnit.SECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Subscriber<Long>() {
							@Override
							public void onCompleted() {
								Intent intent = new Intent(CustomGuideActivity.this, CustomLessonActivity.class);
								intent.putExtra("EXTRA_SHOW_MASK", true);
								startActivity(intent);
								finish();
							}

							@Override
							public void onError(Throwable e) {

							}

							@Override
							public void onNext(Long index) {
							}
						});
			}
		});
	}

	/**
	 * Linear search by the question's index field. If no question matches, the screen is left
	 * unchanged.
	 */
	private void showQuestion(int index) {
		Question question = null;
		for (Question l_question : questions) {
			if (l_question.index == index) {
				question = l_question;
				break;
			}
		}
		
		if (question != null) {
			firstLoadingImage.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			Log.i("jdoe", "当前选择的问题：" + question.title);
			
			titleText.setText(question.title);
			titleText.setTag(question);
			selectLayout.setVisibility(View.VISIBLE);
			// All four views are hidden and their tags cleared first. Otherwise a question with
			// fewer options would leave stale choices from the previous one visible and clickable.
			firstOption.setVisibility(View.GONE);
			firstOption.setTag(null);
			secondOption.setVisibility(View.GONE);
			secondOption.setTag(null);
			thirdOption.setVisibility(View.GONE);
			thirdOption.setTag(null);
			fourthOption.setVisibility(View.GONE);
			fourthOption.setTag(null);
			
			for (int i = 0; i < question.options.size(); i++) {
				// At most four options are shown; with five, the fifth is skipped.
				if (i > 3) {
					break;
				}
				QuestionOption option = question.options.get(i);
				switch (i) {
					case 0:
						firstOption.setVisibility(View.VISIBLE);
						firstOption.setText(option.label);
						firstOption.setTag(option);
						firstOption.setOnClickListener(optionClickListener);
						// Posting the focus request lets it run after the visibility changes have
						// been applied.
						firstOption.post(new Runnable() {
							@Override
							public void run() {
								firstOption.requestFocus();
							}
						});
						break;
					case 1:
						secondOption.setVisibility(View.VISIBLE);
						secondOption.setText(option.label);
						secondOption.setTag(option);
						secondOption.setOnClickListener(optionClickListener);
						break;
					case 2:
						thirdOption.setVisibility(View.VISIBLE);
						thirdOption.setText(option.label);
						thirdOption.setTag(option);
						thirdOption.setOnClickListener(optionClickListener);
						break;
					case 3:
						fourthOption.setVisibility(View.VISIBLE);
						fourthOption.setText(option.label);
						fourthOption.setTag(option);
						fourthOption.setOnClickListener(optionClickListener);
						break;
				}
			}

			int previousIndex;
			if (lastQuestion == null) {
				previousIndex = question.index;
			} else {
				previousIndex = lastQuestion.index;
			}
			// On the first call previousIndex is the current question's own index; afterwards it
			// is the index of the question shown before.
			lastQuestion = question;
		}
	}
	
	private View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the QuestionOption that showQuestion attached to this view.
			QuestionOption option = (QuestionOption) v.getTag();
			final int nextStep = option.nextStep;
			selectedOptions.add(option);
			// -2 means there is no further question: customization is done
			if (nextStep == -2) {
				Log.i("jdoe", "课程定制完成，可以上报数据");
				uploadResults();
				if (UserSession.isCustomed(CustomGuideActivity.this)) {
					AnalyticsManager.getInstance().onEvent("customize_finish_reset");
				} else {
					AnalyticsManager.getInstance().onEvent("customize_finish_customize");
				}
			} else {
				Question current = option.question;
				// The question's hint is a format string filled with the option label, e.g. hint
				// "You chose %s" with label "Beginner" adds the row "You chose Beginner" with a
				// dot.
				addHintMessage(true, String.format(current.hint, option.label));
				Log.i("jdoe", "current select : " + option.label);
				showQuestion(nextStep);
			}
		}
	};

	private View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showQuestion(0);
		}
	};

	/**
	 * Adds one row to the hint list. showDot is true for answer rows and false for intro lines.
	 */
	private void addHintMessage(boolean showDot, String message) {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_guide_hint_layout, null);
		AutoTextView hintText = (AutoTextView) layout.findViewById(R.id.custom_guide_hint_txt);
		hintText.setText(message);
		if (showDot) {
			ImageView dot = (ImageView) layout.findViewById(R.id.custom_guide_hint_dot);
			dot.setVisibility(View.VISIBLE);
		}
		guideListLayout.addView(layout);
		shownHints.add(message);

		// The placeholder stays visible while the list has four rows or fewer; adding a fifth row
		// hides it.
		if (guideListLayout.getChildCount() > 4) {
			guideListPlace.setVisibility(View.GONE);
		} else {
			guideListPlace.setVisibility(View.VISIBLE);
		}
		// Posting the scroll lets it run after the new row is laid out, so the list ends at the
		// newest row.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// With no answers yet, a user who has already customized goes to CustomLessonActivity;
		// anyone else gets the default back behaviour.
		if (selectedOptions.size() == 0) {
			if (UserSession.isCustomed(this)) {
				UserOperationRecorder.getInstance().recordOperation("0N");
				startActivity(new Intent(this, CustomLessonActivity.class));
				finish();
				return;
			}
			super.onBackPressed();
		} else {
			// Undo: drop the last chosen option, remove the last list row, and re-show the
			// question that option belonged to so it can be answered again.
			QuestionOption option = selectedOptions.remove(selectedOptions.size() - 1);
			guideListLayout.removeViewAt(guideListLayout.getChildCount() - 1);
			showQuestion(option.question.index);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
