/*
 * Shows a tip image as a dialog and routes the user when it is clicked. newInstance stores the
 * background URL, jump type, jump parameters and a day count in the arguments, and initViews reads
 * them back, loads the image and makes it clickable and focusable, so it can be chosen by key
 * focus or touch. A positive day count also shows a countdown line. A click maps the jump type
 * string to a NavigationRouter call and then dismisses the dialog.
 */
package com.seldetec.up.page.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.util.GlideLoader;
import com.seldetec.common.widget.BaseDialogFragment;
import com.seldetec.up.R;
import com.seldetec.up.stat.AnalyticsManager;
import com.seldetec.up.common.course.TipInfo;

public class TipsDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set from the "dialog_bg" argument in initViews and used only to load the background image
     * there.
     */
    public String backgroundUrl;
    private String jumpType;
    private int duration;
    private TipInfo.JumpParameter jumpParameter;

    public static TipsDialog newInstance(@NonNull String tipBackground,
                                         @NonNull String jumpType,
                                         @NonNull TipInfo.JumpParameter jumpParameter,
                                         int duration) {
        TipsDialog dialog = new TipsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("dialog_bg", tipBackground);
        bundle.putString("jump_type", jumpType);
        bundle.putInt("duration",duration);
        // Arguments survive recreation of the fragment, and initViews reads them back under the
        // same keys.
        bundle.putParcelable("jump_parameter", jumpParameter);

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_tips;
    }

    @Override
    public void initViews(View view) {
        ImageView dialogBg = (ImageView) view.findViewById(R.id.dialog_bg);
        Bundle arguments = getArguments();
        backgroundUrl = arguments.getString("dialog_bg");
        jumpType = arguments.getString("jump_type");
        jumpParameter = arguments.getParcelable("jump_parameter");
        // getInt returns 0 when the key is absent, which keeps the countdown hidden.
        duration = arguments.getInt("duration");

        dialogBg.setClickable(true);
        // Focusability lets a D-pad user select the image; the click listener then handles the
        // centre or enter press.
        dialogBg.setFocusable(true);
        dialogBg.setFocusableInTouchMode(true);
        dialogBg.setOnClickListener(this);

        GlideLoader.loadUrlIntoImageView(getActivity(), backgroundUrl, dialogBg);
        AnalyticsManager.getInstance().sendEvent("page_create", "main_tips");

        // Zero or negative counts keep the countdown hidden. For example, 3 fills the day string
        // with "3".
        if (duration > 0) {
            view.findViewById(R.id.upgrade_pay_count_down_layout).setVisibility(View.VISIBLE);
            TextView upgradePayCountDown = (TextView) view.findViewById(R.id.upgrade_pay_count_down);
            upgradePayCountDown.setText(getString(R.string.upgrade_pay_count_down_day, String.valueOf(duration)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UserOperationRecorder.getInstance().recordOperation("0k");
    }

    @Override
    public void onClick(View v) {
        // With a null or empty jump type, the click records nothing, opens nothing and leaves the
        // dialog open.
        if (!TextUtils.isEmpty(jumpType)) {
            UserOperationRecorder.getInstance().recordOperation("0l");
            switch (jumpType) {
                // lesson details
                case "2":
                    // Lesson details open only for a logged-in user; otherwise nothing opens, but
                    // the dialog is still dismissed below.
                    if (UserSession.isLoggedIn(getActivity()))
                        NavigationRouter.canOpenDetails(getActivity(), jumpParameter.lessonId,
                                jumpParameter.duration, jumpParameter.pic, jumpParameter.calorie);
                    break;
                // payment, or login first
                case "3":
                    // Logged-in users go straight to payment; others are sent to login with
                    // request code 516, and each branch logs its own analytics label.
                    if (UserSession.isLoggedIn(getActivity())) {
                        AnalyticsManager.getInstance().sendEvent("main_tips_page_click", "login");
                        NavigationRouter.canOpenPay(getActivity(), -1L, "tipsDialog", 0);
                    } else {
                        AnalyticsManager.getInstance().sendEvent("main_tips_page_click", "no_login");
                        NavigationRouter.canOpenLogin(getActivity(), 516);
                    }
                    break;
                case "4":
                    NavigationRouter.canOpenZpGame(getActivity());
                    break;
                case "5":
                    NavigationRouter.canOpenUpgradePay(getActivity());
                    break;
                // Type "1" and any unknown type open nothing but still dismiss the dialog.
                case "1":
                default:
                    break;
            }
            // Allowing state loss lets the dismissal go through even if the host's state has
            // already been saved.
            dismissAllowingStateLoss();
        }
    }
}
