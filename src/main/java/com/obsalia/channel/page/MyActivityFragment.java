/*
 * Shows a TV-style personal page: the user's avatar, name and login button, a subscription
 * due-date panel with a renew entry, three training-stat tiles, a grid of recently played lessons
 * and a cache-clearing entry. onCreateView binds the views, fills the grid with eight placeholder
 * cards and paints the login and payment state from UserSession. Each onResume registers on the
 * event bus, starts a background read of the stored lesson history, asks the server for the
 * current user and repaints the login state. The history read runs in LoadHistoryTask and is
 * stored in histories, and bindHistory then copies it onto the existing placeholder cards. Focus
 * changes drive the scroll position and the focus animation of the page, and clicks open dialogs
 * or other screens.
 */
package com.obsalia.channel.page;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.widget.ShadowOverlayContainer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.db.LessonHistoryStore;
import com.seldetec.common.db.LessonOnlineHelper;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.lesson.TrainingStats;
import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.util.FileUtils;
import com.seldetec.common.util.ShadowOverlayFactory;
import com.seldetec.common.util.TimeUtils;
import com.seldetec.common.widget.Bus;
import com.seldetec.common.widget.ConfirmDialog;
import com.seldetec.common.widget.FocusAnimatorUtil;
import com.seldetec.common.widget.FoucsAnimatRelativeLayout;
import com.seldetec.common.widget.WkCardView;
import com.seldetec.res.R2;
import com.obsalia.channel.api.ApiRequests;
import com.seldetec.up.stat.AnalyticsManager;
import com.google.common.eventbus.Subscribe;
import com.lovesport.lc.AutoTextView;
import com.lovesport.lc.DensityUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import image.transform.glide.circle.CircleTransform;

/**
 * Acts as the click and focus listener for its own views, so onClick and onFocusChange dispatch on
 * the view id.
 */
public class MyActivityFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener,
        FoucsAnimatRelativeLayout.ChildFocusListener {

    /**
     * Kept so that loadHistory can tell whether a read is still running and skip starting another.
     */
    private LoadHistoryTask historyTask;
    /**
     * Latest list read from the history store. It stays null until the first read finishes, and
     * each finished read replaces it whole.
     */
    private ArrayList<LessonHistoryModel> histories;

    private ScrollView scrollView;
    private View trainingGoals;
    /**
     * The three stat tiles share one child layout, so each tile's picture, title and description
     * are found inside their own container in initViews.
     */
    private TextView trainingTitle, timeTitle, costTitle;
    private AutoTextView trainingDes, timeDes, costDes;
    private ImageView trainingPic, timePic, costPic;

    private View coupon;
    private View renewView;
    private ImageView renewProgress;
    private TextView renewText;
    private GridLayout historyGrid;
    /**
     * Only the direct children of this group count in scrollToView's height sum.
     */
    private ViewGroup layoutRoot;
    private View dateDue;
    private ImageView userIcon;
    private TextView userName;
    private TextView loginButton;
    private TextView dateDueTitle;
    private TextView dateDueDes;
    private TextView historyTitle;

    private Toast toast;
    private boolean refreshed = false;


    @SuppressLint("ShowToast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment hands the view back and the framework
        // attaches it to the container.
        View view = inflater.inflate(R2.layout.fragment_my, container, false);
        scrollView = (ScrollView) view.findViewById(R2.id.scrollView);


        View cacheClean = view.findViewById(R2.id.cache_clean);
        cacheClean.setOnClickListener(this);
        cacheClean.setOnFocusChangeListener(this);

        // Must run before updateUserState, which writes to the views that initViews looks up.
        initViews(view);

        updateUserState();


        historyGrid = (GridLayout) view.findViewById(R2.id.training_history);

        trainingGoals = view.findViewById(R2.id.training_goals);
        trainingGoals.setOnFocusChangeListener(this);
        trainingGoals.setOnClickListener(this);


        // Fills the grid before any history is read. bindHistory only fills cards that already
        // exist, so these eight cards cap how many history entries can be shown.
        addPlaceholderCards(historyGrid);


        // Created once with empty text. showToast swaps the text on this instance and shows it
        // again.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
        TextView tvVersion = (TextView) view.findViewById(R2.id.my_version);
        // The version name from FileUtils is inserted into the format string resource.
        tvVersion.setText(String.format(getString(R2.string.txt_my_version),
                FileUtils.getVersionName(getActivity())));

        AnalyticsManager.getInstance().sendEvent("page_create", "my");
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        UserOperationRecorder.getInstance().recordOperation("0T");
        AnalyticsManager.getInstance().sendEvent("page_start", "个人中心页");


        // Registering here and unregistering in onPause keeps onLessonHistoryChange limited to the
        // time the page is resumed.
        Bus.getOttoBus().register(this);
        loadHistory();
        // The server reply comes back later. updateUserState on the next line paints whatever the
        // session holds now.
        refreshUser();
        updateUserState();
    }


    @Override
    public void onPause() {
        super.onPause();
        Bus.getOttoBus().unregister(this);

    }

    /**
     * Fetches the user record by the stored id and writes it into UserSession. Errors are ignored,
     * so the session keeps its earlier values when the request fails.
     */
    private void refreshUser() {

        ApiClient.getUser(getActivity(), String.valueOf(UserSession.getUserId(getActivity())),
                new JsonCallback() {
                    @Override
                    public void onError(int i, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        // A reply that carries a "status" key is not taken as a user record and
                        // leaves the session untouched.
                        if (json != null && !json.has("status")) {

                            UserSession.updateFromLoginJson(getActivity(), json);
                            refreshExtras();
                        }
                    }
                });
    }


    /**
     * Clears every card, bound ones included, and rebuilds the eight placeholders. Without this,
     * cards from an earlier bind would remain when a later read returns fewer or no entries, since
     * bindHistory leaves surplus cards as they are.
     */
    private void refreshHistory() {
        if (historyGrid != null) {
            historyGrid.removeAllViews();
            addPlaceholderCards(historyGrid);
        }
    }

    /**
     * Each grid child is a ShadowOverlayContainer that wraps one WkCardView. bindHistory and
     * onFocusChange rely on this shape when they read child 0 and look up wkcardView.
     */
    private void addPlaceholderCards(GridLayout grid) {
        for (int i = 0; i < 8; i++) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated with no parent, so the root's XML layout params are not applied. Size and
            // margins come from the GridLayout params set below.
            WkCardView wkCardView = (WkCardView) inflater.inflate(R2.layout.layout_cardpresenter, null, false);


            wkCardView.setCardViewPic(R2.drawable.no_video);
            // The placeholder starts with its mask hidden and unlocked. bindHistory turns the mask
            // on once real data is bound.
            wkCardView.setCardViewMaskVisibility(View.GONE);
            wkCardView.setCardViewLockVisibility(false);

            ShadowOverlayContainer shadowOverlayContainer = ShadowOverlayFactory
                    .createDefaultOverlayContainer(getActivity());

            shadowOverlayContainer.wrap(wkCardView);

            // Each card is 240dp square, with 40dp to its right and 50dp below. DensityUtil turns
            // these into pixels.
            GridLayout.LayoutParams gp = new GridLayout.LayoutParams(
                    new ViewGroup.MarginLayoutParams(
                            DensityUtil.dpToPx(240),
                            DensityUtil.dpToPx(240)));
            gp.setMargins(0,
                    0,
                    DensityUtil.dpToPx(40),
                    DensityUtil.dpToPx(50));
            grid.addView
                    (shadowOverlayContainer, gp);
        }
    }


    private void bindHistory() {
        // Returns early when the page is detached, the grid isn't built, no read has finished yet
        // or the read came back empty. In each of these cases the cards stay as they are.
        if (getActivity() == null || historyGrid == null || histories == null || histories.size() <= 0) {
            return;
        }
        // Uses the smaller of the card count and the entry count. With 8 cards and 3 entries, only
        // cards 0 to 2 are filled and cards 3 to 7 stay placeholders. With 12 entries, only the
        // first 8 are shown.
        int size = historyGrid.getChildCount() < histories.size() ? historyGrid.getChildCount() : histories.size();

        for (int i = 0; i < size; i++) {
            ShadowOverlayContainer container = (ShadowOverlayContainer) historyGrid.getChildAt(i);

            // Only the last filled card gets the last_focused_item id, and its right-focus target
            // is itself, so pressing right there stays on it. With 3 entries that is card 2. The
            // other cards are reset to NO_ID because an earlier bind with more or fewer entries
            // may have put the id on a different card.
            if (i + 1 >= size) {
                container.setId(R2.id.last_focused_item);
                container.setNextFocusRightId(R2.id.last_focused_item);
            } else {
                container.setId(View.NO_ID);
                container.setNextFocusRightId(View.NO_ID);
            }
            // Child 0 is the WkCardView wrapped in addPlaceholderCards.
            WkCardView wkCardView = (WkCardView) container.getChildAt(0);
            wkCardView.setCardViewMaskVisibility(View.VISIBLE);
            final LessonHistoryModel lessonHistoryModel = histories.get(i);

            wkCardView.loadCardViewPic(lessonHistoryModel.pic, R2.drawable.loading_failure2);

            wkCardView.setCardViewTitle(lessonHistoryModel.name);

            String duration = lessonHistoryModel.duration;
            // The stored duration is parsed as a number and rounded by TimeUtils. If parsing
            // throws (text that isn't a number, or null), the raw stored string is shown instead.
            try {
                duration = TimeUtils.formatDurationRounded(Long.parseLong(lessonHistoryModel.duration));
            } catch (Exception e) {
            }
            wkCardView.setCardViewTime(duration);


            // Focus, click and the model tag are set only on filled cards, so the click handler
            // can always read a LessonHistoryModel back from the tag.
            container.setFocusable(true);
            container.setFocusableInTouchMode(true);
            container.setClickable(true);
            container.setTag(lessonHistoryModel);
            container.setOnFocusChangeListener(this);


            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserOperationRecorder.getInstance().recordOperation("0Y");
                    // A logged-in user goes to the lesson details with the stored id, duration,
                    // picture and calorie values. Otherwise the login screen opens with request
                    // code 514.
                    if (UserSession.isLoggedIn(getActivity())) {

                        LessonHistoryModel model = (LessonHistoryModel) v.getTag();
                        NavigationRouter.canOpenDetails(getActivity(),
                                model.lessonid,
                                model.duration,
                                model.pic,
                                model.calorie);
                        AnalyticsManager.
                                getInstance().
                                sendEvent("all_in_one_lesson_click", model.lessonid);
                    } else {
                        NavigationRouter.canOpenLogin(getActivity(), 514);
                    }
                }
            });
        }
        // The grid and its title are made visible only after at least one entry is bound. Their
        // starting visibility comes from the layout.
        historyGrid.setVisibility(View.VISIBLE);
        historyTitle.setVisibility(View.VISIBLE);
    }

    // Sums the heights of the root's children above the target and scrolls there, 300px higher.
    private void scrollToView(View view) {
        // Depends on measured heights, which is why each caller posts it to the scroll view. The
        // result can be negative for a target near the top, for example 0 - 300. ScrollView's
        // smooth scroll keeps the position within the scrollable range.
        int height = 0;
        // For example, children measuring 400 and 600 px above the target give 1000, and the view
        // scrolls to 700. If the target is not a direct child, the whole root is summed.
        for (int i = 0, len = layoutRoot.getChildCount(); i < len; i++) {
            View child = layoutRoot.getChildAt(i);
            if (child.equals(view)) {
                break;
            }
            height += child.getMeasuredHeight();
        }
        scrollView.smoothScrollTo(0, height - 300);
        scrollView.invalidate();
    }


    /**
     * Looks up the views and attaches this fragment as the click and focus listener for the login
     * button and the renew entry.
     */
    private void initViews(View view) {
        layoutRoot = (ViewGroup) view.findViewById(R2.id.layout_root);
        dateDue = view.findViewById(R2.id.date_due);
        userIcon = (ImageView) view.findViewById(R2.id.user_icon);
        userName = (TextView) view.findViewById(R2.id.user_name);
        loginButton = (TextView) view.findViewById(R2.id.btn_login);
        loginButton.setOnFocusChangeListener(this);
        dateDueTitle = (TextView) view.findViewById(R2.id.date_due_title);
        dateDueDes = (TextView) view.findViewById(R2.id.date_due_des);

        renewText = (TextView) view.findViewById(R2.id.renew_text);
        renewView = view.findViewById(R2.id.renew);
        renewView.setOnClickListener(this);
        renewView.setOnFocusChangeListener(this);
        renewProgress = (ImageView) view.findViewById(R2.id.renew_progress);

        View completTraining = view.findViewById(R2.id.complet_training);
        trainingPic = (ImageView) completTraining.findViewById(R2.id.complet_training_pic);
        trainingTitle = (TextView) completTraining.findViewById(R2.id.complet_training_title);
        trainingDes = (AutoTextView) completTraining.findViewById(R2.id.complet_training_des);

        View trainingTime = view.findViewById(R2.id.training_time);
        timePic = (ImageView) trainingTime.findViewById(R2.id.complet_training_pic);
        timeTitle = (TextView) trainingTime.findViewById(R2.id.complet_training_title);
        timeDes = (AutoTextView) trainingTime.findViewById(R2.id.complet_training_des);

        View totalCost = view.findViewById(R2.id.total_cost);
        costPic = (ImageView) totalCost.findViewById(R2.id.complet_training_pic);
        costTitle = (TextView) totalCost.findViewById(R2.id.complet_training_title);
        costDes = (AutoTextView) totalCost.findViewById(R2.id.complet_training_des);

        loginButton.setOnClickListener(this);

        historyTitle = (TextView) view.findViewById(R2.id.training_history_title);
        coupon = view.findViewById(R2.id.coupon);

        refreshExtras();
    }


    // Currently does nothing.
    private void refreshExtras() {



    }


    /**
     * Runs two checks that don't depend on each other. Login state sets the avatar, name, button
     * and stat tiles, and payment state sets the due-date and renew texts.
     */
    private void updateUserState() {
        if (UserSession.isLoggedIn(getActivity())) {
            // Loads the session avatar cropped to a circle, with avatar_02 shown until it arrives.
            Glide.with(getActivity()).load(UserSession.getIcon(getActivity()))
                    .bitmapTransform(new CircleTransform(getActivity()))
                    .placeholder(R2.drawable.avatar_02)
                    .bitmapTransform(new CircleTransform(getActivity()))
                    .into(userIcon);
            userName.setText(UserSession.getFirstName(getActivity()));

            loginButton.setText(R2.string.log_out);
            loginButton.setBackgroundResource(R2.drawable.btn_log_out);


            // Stats are read on each repaint, so they reflect whatever TrainingStats holds at the
            // moment of the call.
            TrainingStats stats = TrainingStats.loadStats(getActivity());


            trainingPic.setImageResource(R2.drawable.training_icn);
            trainingPic.setAlpha(1.0f);
            trainingTitle.setText(getString(R2.string.complet_training));
            trainingDes.setText(stats.formatActions(getActivity()));
            trainingDes.setAutoTextSize(36.0f);
            trainingDes.setTextColor(getResources().getColor(R2.color.white));


            timePic.setImageResource(R2.drawable.time_icn);
            timePic.setAlpha(1.0f);
            timeTitle.setText(getString(R2.string.training_time));
            timeDes.setText(stats.formatTime(getActivity()));
            timeDes.setAutoTextSize(36.0f);
            timeDes.setTextColor(getResources().getColor(R2.color.white));


            costPic.setImageResource(R2.drawable.coast_icn);
            costPic.setAlpha(1.0f);
            costTitle.setText(getString(R2.string.total_cost));
            costDes.setText(stats.formatCalories(getActivity()));
            costDes.setAutoTextSize(36.0f);
            costDes.setTextColor(getResources().getColor(R2.color.white));
        } else {
            userIcon.setImageResource(R2.drawable.avatar_01);
            userName.setText(getString(R2.string.hi_user));

            loginButton.setText(R2.string.log_in);
            loginButton.setBackgroundResource(R2.drawable.btn_selector);


            // The locked look is a dim lock at alpha 0.2 with white50 text. setStatsColors
            // switches between this and full brightness as focus comes and goes, and it must keep
            // the same values.
            trainingPic.setImageResource(R2.drawable.my_lock_icn);
            trainingPic.setAlpha(0.2f);
            trainingTitle.setText(getString(R2.string.complet_training));
            trainingDes.setText(getString(R2.string.login_to_unlock));
            trainingDes.setAutoTextSize(24.0f);
            trainingDes.setTextColor(getResources().getColor(R2.color.white50));


            timePic.setImageResource(R2.drawable.my_lock_icn);
            timePic.setAlpha(0.2f);
            timeTitle.setText(getString(R2.string.training_time));
            timeDes.setText(getString(R2.string.login_to_unlock));
            timeDes.setAutoTextSize(24.0f);
            timeDes.setTextColor(getResources().getColor(R2.color.white50));


            costPic.setImageResource(R2.drawable.my_lock_icn);
            costPic.setAlpha(0.2f);
            costTitle.setText(getString(R2.string.total_cost));
            costDes.setText(getString(R2.string.login_to_unlock));
            costDes.setAutoTextSize(24.0f);
            costDes.setTextColor(getResources().getColor(R2.color.white50));
        }

        // Checked separately from login, so the due-date panel and renew label follow the payment
        // flag alone.
        if (UserSession.isPayed(getActivity())) {
            dateDueTitle.setText(UserSession.getExpiresIn(getActivity()));
            dateDueDes.setText(R2.string.date_due_des_logined);

            renewText.setText(R2.string.renew);
        } else {
            dateDueTitle.setText(R2.string.date_due_title);
            dateDueDes.setText(R2.string.date_due_des);

            renewText.setText(R2.string.chose_your_plan);
        }

        refreshExtras();
    }


    /**
     * A call while a read is running is skipped, not queued. A finished task is replaced by a new
     * instance, because an AsyncTask can run only once. The thread pool executor lets the read run
     * alongside other AsyncTasks instead of waiting on the default serial executor.
     */
    private void loadHistory() {
        if (historyTask == null || historyTask.getStatus() != AsyncTask.Status.RUNNING) {
            historyTask = new LoadHistoryTask();
            historyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * For a logged-out user, focus brightens the lock icons and descriptions, and blur dims them
     * back to the values set in updateUserState. For a logged-in user, only the three titles
     * change, and the descriptions keep the white set by updateUserState.
     */
    private void setStatsColors(boolean focused) {
        if (focused) {
            if (!UserSession.isLoggedIn(getActivity())) {
                trainingPic.setImageResource(R2.drawable.my_lock_icn);
                trainingPic.setAlpha(1.0f);
                trainingDes.setTextColor(getResources().getColor(R2.color.white));
                timePic.setImageResource(R2.drawable.my_lock_icn);
                timePic.setAlpha(1.0f);
                timeDes.setTextColor(getResources().getColor(R2.color.white));
                costPic.setImageResource(R2.drawable.my_lock_icn);
                costPic.setAlpha(1.0f);
                costDes.setTextColor(getResources().getColor(R2.color.white));
            }


            trainingTitle.setTextColor(getResources().getColor(R2.color.white));
            timeTitle.setTextColor(getResources().getColor(R2.color.white));
            costTitle.setTextColor(getResources().getColor(R2.color.white));
        } else {
            if (!UserSession.isLoggedIn(getActivity())) {
                trainingPic.setImageResource(R2.drawable.my_lock_icn);
                trainingPic.setAlpha(0.2f);
                trainingDes.setTextColor(getResources().getColor(R2.color.white50));
                timePic.setImageResource(R2.drawable.my_lock_icn);
                timePic.setAlpha(0.2f);
                timeDes.setTextColor(getResources().getColor(R2.color.white50));
                costPic.setImageResource(R2.drawable.my_lock_icn);
                costPic.setAlpha(0.2f);
                costDes.setTextColor(getResources().getColor(R2.color.white50));
            }
            trainingTitle.setTextColor(getResources().getColor(R2.color.white50));
            timeTitle.setTextColor(getResources().getColor(R2.color.white50));
            costTitle.setTextColor(getResources().getColor(R2.color.white50));
        }
    }


    /**
     * Delivered while the fragment is resumed (registered on the bus); the grid is rebuilt, since
     * bindHistory leaves the cards as they are when no history is read.
     */
    @Subscribe
    public void onLessonHistoryChange(LessonOnlineHelper.LessonChangedEvent event) {
        // If a read is already running, loadHistory starts no other. That running read's result is
        // then bound onto the fresh placeholders.
        refreshHistory();
        loadHistory();
    }


    @Override
    public void onClick(View v) {
        // Ignored once the fragment is detached, since every branch needs the activity. Clicks
        // from training_goals also arrive here but match no branch.
        if (getActivity() == null) {
            return;
        }
        int id = v.getId();
        if (id == R2.id.cache_clean) {

            UserOperationRecorder.getInstance().recordOperation("0Z");

            // The cache is cleared only after the user confirms, and both answers are sent as
            // analytics events.
            ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R2.string.cache_clean_title),
                    getString(R2.string.cache_clean_msg),
                    getString(R2.string.cache_clean_ok_btn),
                    getString(R2.string.cache_clean_cancel_btn));
            dialog.setIconResource(ConfirmDialog.redownloadIcon);
            dialog.setButtonListener(new ConfirmDialog.ButtonListener() {
                @Override
                public void onConfirm() {
                    new ClearCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    AnalyticsManager.getInstance().sendEvent("pc_clean_cache_dialog_click", "ok");
                }

                @Override
                public void onCancel() {
                    AnalyticsManager.getInstance().sendEvent("pc_clean_cache_dialog_click", "cancel");
                }
            });
            dialog.show(getFragmentManager(), "cleanCache");
            AnalyticsManager.getInstance().sendEvent("pc_clean_cache_click", "show");
        } else if (id == R2.id.btn_login) {
            if (UserSession.isLoggedIn(getActivity())) {

                UserOperationRecorder.getInstance().recordOperation("0V");

                AnalyticsManager.getInstance().sendEvent("pc_login_or_logout_click", "logout");
                ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R2.string.log_out_title),
                        getString(R2.string.log_out_msg),
                        getString(R2.string.log_out_ok_btn),
                        getString(R2.string.log_out_cancel_btn));
                dialog.setIconResource(ConfirmDialog.logoutIcon);
                dialog.setButtonBackgrounds(ConfirmDialog.btnSelectorC6, ConfirmDialog.btnSelector);
                dialog.setButtonListener(new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        // The local session is cleared and the page repainted before the server is
                        // told. The server reply is ignored, so the page shows logged out even if
                        // the request fails.
                        UserSession.clear(getActivity());

                        AnalyticsManager.getInstance().sendEvent("pc_logout_dialog_click", "ok");
                        updateUserState();

                        ApiRequests.logout(getActivity(), new JsonCallback() {
                            @Override
                            public void onError(int i, Throwable throwable) {

                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {

                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        AnalyticsManager.getInstance().sendEvent("pc_logout_dialog_click", "cancel");
                    }
                });
                dialog.show(getFragmentManager(), "loginOut");

            } else {

                UserOperationRecorder.getInstance().recordOperation("0U");

                // A logged-out click on the login button opens sign-up rather than a login dialog.
                NavigationRouter.canOpenSignUp(getActivity(), "", false, false);
                AnalyticsManager.getInstance().sendEvent("pc_login_or_logout_click", "login");
            }
        } else if (id == R2.id.renew) {
            // Logged-in users open the package screen, with a different operation code for paid
            // and unpaid accounts. Logged-out users go to sign-up.
            if (UserSession.isLoggedIn(getActivity())) {

                if (UserSession.isPayed(getActivity())) {
                    UserOperationRecorder.getInstance().recordOperation("0X");
                } else {
                    UserOperationRecorder.getInstance().recordOperation("0W");
                }

                startActivity(new Intent(getActivity(), PayPackageActivity.class));
                AnalyticsManager.getInstance().sendEvent("pc_renew_pay_click", "login_pay");
            } else {
                NavigationRouter.canOpenSignUp(getActivity(), "", false, false);
                AnalyticsManager.getInstance().sendEvent("pc_renew_pay_click", "no_login");
            }
        }

    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        // Each scroll is posted so that it runs after the current focus change and layout have
        // finished. The id checks come before the ShadowOverlayContainer check, so the last
        // history card both animates and scrolls the grid into view, while the other cards only
        // animate.
        int i = v.getId();
        if (i == R2.id.training_goals) {
            // Only training_goals recolours the stat tiles. It gets no focus animation.
            setStatsColors(hasFocus);
            if (scrollView != null && hasFocus) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToView(trainingGoals);
                    }
                });
            }
        } else if (i == R2.id.cache_clean) {
            if (scrollView != null && hasFocus) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        } else if (i == R2.id.btn_login) {
            if (scrollView != null && hasFocus) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                });
            }
        } else if (i == R2.id.renew) {
            if (hasFocus) {
                // The renew label brightens on focus and returns to white50 on blur.
                renewText.setTextColor(getResources().getColor(R2.color.white));
            } else {
                renewText.setTextColor(getResources().getColor(R2.color.white50));
            }

            if (scrollView != null && hasFocus) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToView(dateDue);
                    }
                });
            }
        } else if (i == R2.id.last_focused_item) {
            // wkcardView is the card inside the focused shadow container.
            WkCardView wkCardView = (WkCardView) v.findViewById(R2.id.wkcardView);
            wkCardView.setIndicatorVisible(hasFocus);
            FocusAnimatorUtil.getFocusAnimator(v, 2).animateFocus(hasFocus, false);
            if (scrollView != null && hasFocus) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToView(historyGrid);
                    }
                });
            }
        } else if (v instanceof ShadowOverlayContainer) {
            WkCardView wkCardView = (WkCardView) v.findViewById(R2.id.wkcardView);
            wkCardView.setIndicatorVisible(hasFocus);
            FocusAnimatorUtil.getFocusAnimator(v, 2).animateFocus(hasFocus, false);
        } else
            FocusAnimatorUtil.getFocusAnimator(v, 2).animateFocus(hasFocus, false);

    }


    private void showToast(String text) {
        // Does nothing before onCreateView has made the toast.
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }


    /**
     * Reads all stored lessons off the main thread and binds them on the main thread only while
     * the page is still attached.
     */
    private class LoadHistoryTask extends AsyncTask<Void, Void, ArrayList<LessonHistoryModel>> {

        @Override
        protected ArrayList<LessonHistoryModel> doInBackground(Void... params) {
            return loadLessons(params);
        }

        @Override
        protected void onPostExecute(ArrayList<LessonHistoryModel> lessons) {
            showLessons(lessons);
        }

        protected ArrayList<LessonHistoryModel> loadLessons(Void... params) {
            return (ArrayList<LessonHistoryModel>) LessonHistoryStore.getAllLessons(getActivity());
        }

        protected void showLessons(ArrayList<LessonHistoryModel> lessons) {
            super.onPostExecute(lessons);
            if (getActivity() != null) {
                // Replaced whole, so bindHistory always works on the newest read.
                histories = lessons;
                bindHistory();
            }
        }
    }


    /**
     * Deletes the app's files directory in the background. Back on the main thread, it asks the
     * history store to reset and, while attached, shows a toast and puts the placeholder cards
     * back.
     */
    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return clearCache(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onCleared(aVoid);
        }

        protected Void clearCache(Void... params) {

            FileUtils.clearFilesDir(getActivity());
            return null;
        }

        protected void onCleared(Void aVoid) {

            // The reset is requested with LessonOnlineHelper.noopCallback(), so its outcome is not
            // handled here.
            LessonHistoryStore.resetLessonHistory(getActivity(), LessonOnlineHelper.noopCallback());
            // A fragment that has left meanwhile shows nothing.
            if (getActivity() != null) {
                showToast(getString(R2.string.cache_cleaned_feedback));
                // Clears the cards straight away instead of waiting for a new read.
                refreshHistory();
            }
        }
    }

}
