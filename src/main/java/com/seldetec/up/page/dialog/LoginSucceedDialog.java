/*
 * Prompt shown after login that urges the user to choose or renew a plan. The OVER_TIME argument
 * picks the text and background, and FROM_PAGE picks the analytics category. show logs a display
 * event before the transaction. btn1 defers a message to a VideoDetailsFragment target and opens
 * the pay page, while btn2 closes the dialog and finishes DetailsActivity. Focus on btn1 toggles
 * its label between white and half-white.
 */
package com.seldetec.up.page.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.page.NetworkAwareFragment;
import com.seldetec.up.ActivityStack;
import com.seldetec.up.R;
import com.seldetec.up.stat.AnalyticsManager;
import com.seldetec.up.page.detail.DetailsActivity;
import com.seldetec.up.page.detail.VideoDetailsFragment;

public class LoginSucceedDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private LoginCancelListener cancelListener;
    private TextView btn1Text;
    /**
     * Stays "" when there are no arguments; getString may set it to null for a missing key, which
     * the literal-first equals checks tolerate.
     */
    private String fromPage = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_login_succeed, container, false);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
        View btn1 = view.findViewById(R.id.dialog_btn1);
        // The focus listener recolors btn1Text, which is assigned on the next line; onFocusChange
        // guards against it still being null.
        btn1.setOnFocusChangeListener(this);
        btn1Text = (TextView) view.findViewById(R.id.dialog_btn1_text);
        TextView btn2 = (TextView) view.findViewById(R.id.dialog_btn2);
        View bg = view.findViewById(R.id.bg);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getLong returns 0 for a missing key, so a bundle without OVER_TIME shows the
            // choose-plan variant. For example, 0 gives choose-plan, -1 keeps the layout's default
            // text and background, and any other value such as 7 gives the renew variant.
            long overTime = bundle.getLong("OVER_TIME");
            fromPage = bundle.getString("FROM_PAGE");
            if (overTime == 0) {
                title.setText(R.string.dialog_chose_plan_title);
                msg.setText(R.string.dialog_chose_plan_msg);
                btn1Text.setText(getResources().getString(R.string.chose_your_plan));
                bg.setBackgroundResource(R.drawable.dialog_bg3);
            } else if (overTime != -1) {
                title.setText(R.string.renew_the_plan);
                msg.setText(R.string.your_plan_will_be_end_soon);
                btn1Text.setText(getResources().getString(R.string.renew));
                bg.setBackgroundResource(R.drawable.dialog_bg3);
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn1:
                Fragment fragment = getTargetFragment();
                // Only a VideoDetailsFragment target receives the deferred message, through the
                // NetworkAwareFragment type on which deferMessage is called.
                if (fragment != null && fragment instanceof VideoDetailsFragment) {
                    NetworkAwareFragment networkAwareFragment = (NetworkAwareFragment) fragment;
                    networkAwareFragment.deferMessage(273, null);
                }

                // Opens the pay flow without dismissing this dialog. The click event below is
                // logged only for the two known FROM_PAGE values.
                NavigationRouter.canOpenPay(getActivity(), 0L, "details", 0);
                if ("FROM_PAGE_DETAILS".equals(fromPage)) {
                    AnalyticsManager.getInstance().sendEvent("details",
                            "click_dialog_to_remind_users_to_pay_click");
                } else if ("FROM_PAGE_LOGIN".equals(fromPage)) {
                    AnalyticsManager.getInstance().sendEvent("login",
                            "click_dialog_to_remind_users_to_pay_click");
                }

                break;
            case R.id.dialog_btn2:
                // Dismisses first, then asks ActivityStack to finish DetailsActivity, so the
                // details screen closes as well.
                dismissAllowingStateLoss();
                ActivityStack.getInstance().finishActivityOfClass(DetailsActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancelled(dialog);
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focused shows the label in white, unfocused in white50.
        if (hasFocus) {
            if (btn1Text != null) {
                btn1Text.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            if (btn1Text != null) {
                btn1Text.setTextColor(getResources().getColor(R.color.white50));
            }
        }
    }


    public interface LoginCancelListener {
        void onCancelled(DialogInterface dialog);
    }


    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // onCreateView runs after show, so fromPage is read from the arguments here.
        if (getArguments() != null) {
            // Refreshed from the arguments on every show call; a null value matches neither check,
            // so nothing is logged.
            fromPage = getArguments().getString("FROM_PAGE");
        }
        if ("FROM_PAGE_DETAILS".equals(fromPage)) {
            AnalyticsManager.getInstance().sendEvent("details",
                    "click_dialog_to_remind_users_to_pay");

        } else if ("FROM_PAGE_LOGIN".equals(fromPage)) {
            AnalyticsManager.getInstance().sendEvent("login",
                    "click_dialog_to_remind_users_to_pay");
        }
        return super.show(transaction, tag);
    }
}
