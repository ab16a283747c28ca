/*
 * Full-screen message dialog with a single OK button. The message comes through the arguments
 * bundle under EXTRA_MSG. The OK button forwards to whatever listener is set at click time and
 * does not dismiss on its own, so the listener decides whether to close the dialog. Each view
 * creation also records a show event with AnalyticsManager.
 */
package com.seldetec.up.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldetec.up.R;
import com.seldetec.up.stat.AnalyticsManager;
import com.seldetec.up.download.SafeDialogFragment;

/**
 * 反馈对话框
 */

public class FeedbackDialog extends SafeDialogFragment {

    /**
     * Optional; while it is null the OK button does nothing.
     */
    private View.OnClickListener okListener;


    public static FeedbackDialog newInstance(String msg) {
        FeedbackDialog dialog = new FeedbackDialog();
        Bundle args = new Bundle();
        args.putString("EXTRA_MSG", msg);
        dialog.setArguments(args);
        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_dialog, container, false);
        /*获取传递过来的参数，并且显示*/
        Bundle bundle = getArguments();
        if (bundle != null) {
            String msg = bundle.getString("EXTRA_MSG");
            // An empty or null message leaves the layout's default text in feedback_msg.
            if (!TextUtils.isEmpty(msg)) {
                TextView tvMsg = (TextView) view.findViewById(R.id.feedback_msg);
                tvMsg.setText(msg);
            }
        }
        /*设置确定按钮点击事件*/
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read on every click, so a listener set after the view exists still
                // takes effect.
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        // Sent whenever the view is created, so a recreated dialog reports another show.
        AnalyticsManager.getInstance().sendEvent("details", "click_FeedbackDialog_SHOW");
        return view;
    }


    /**
     * 设置对话框铺满整个屏幕
     */
    @Override
    public void onStart() {
        super.onStart();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize covers the whole physical display including system bars; the layout is
        // applied after super.onStart, when the dialog window exists.
        windowManager.getDefaultDisplay().getRealSize(point);
        getDialog().getWindow().setLayout(point.x, point.y);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

}
