/*
 * Shows an in-app upgrade prompt whose title and feature text come from Beta.getUpgradeInfo(). Its
 * confirm button is also a progress view. Tapping confirm notifies the registered
 * UpdateConfirmListener and starts an animated "正在下载" label, which a handler reposts as message 1
 * every 200 ms. Tapping cancel dismisses the dialog and removes pending message 1. Callers push
 * download progress through setProgress and resetProgress; both do nothing until onCreateView has
 * bound the view. setCancelable(false) stops back presses and outside touches from dismissing it.
 */
package com.obsalia.channel.page;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.seldetec.res.R2;
import com.seldetec.common.util.WeakHandler;
import com.seldetec.common.widget.WkProgressTextView;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

/**
 * 使用Beta在应用内部更新软件
 */
public class UpdateDialog extends DialogFragment {

    private UpdateConfirmListener listener;
    private WkProgressTextView progressView;

    /**
     * Number of dots appended on the next tick; the label shows 0, 1, 2, 3 dots and then starts
     * again at 0.
     */
    private int dotCount;
    /**
     * Set on the first confirm tap and never cleared, so later taps still call onConfirm but start
     * the animation only once.
     */
    private boolean downloading;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R2.id.beta_confirm_button) {
                if (listener != null) {
                    listener.onConfirm();
                }
                showDownloading();
            } else if (id == R2.id.beta_cancel_button) {
                dismissAllowingStateLoss();
                // Stops the label loop, which otherwise reposts itself every 200 ms for as long as
                // the handler can reach this dialog.
                handler.removeMessages(1);
            }
        }
    };
    private Handler handler;

    public static UpdateDialog newInstance() {
        return new UpdateDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R2.layout.dialog_bugly_update, container, false);
        // The confirm button is a WkProgressTextView, so one view serves as button, text label and
        // progress display.
        progressView = (WkProgressTextView) view.findViewById(R2.id.beta_confirm_button);
        View cancelBtn = view.findViewById(R2.id.beta_cancel_button);
        progressView.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);

        // With no upgrade info, the layout keeps its own default title and feature text.
        UpgradeInfo update = Beta.getUpgradeInfo();
        if (update != null) {
            TextView title = (TextView) view.findViewById(R2.id.dialog_title);
            TextView tvContent = (TextView) view.findViewById(R2.id.beta_upgrade_feature);
            title.setText(update.title);
            tvContent.setText(update.newFeature);
        }

        // The handler only exists after onCreateView, so showDownloading relies on clicks arriving
        // after the view is built.
        handler = new UpdateProgressHandler(this);
        return view;
    }

    private void showDownloading() {
        if (!downloading) {
            downloading = true;
            // Left alignment keeps the label's start fixed while dots are added and removed.
            progressView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            handler.sendEmptyMessage(1);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 is fully transparent, so only the inflated layout is visible as the dialog
        // frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // 不允许点击外部取消
        setCancelable(false);
        return dialog;
    }

    public void setListener(UpdateConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The value is passed unchanged to the view; calls made before onCreateView are dropped.
     */
    public void setProgress(float progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    public void resetProgress() {
        if (progressView != null) {
            progressView.reset();
        }
    }

    /**
     * Drives the downloading label; a message that arrives after ref.get() returns null is dropped
     * without reposting, which ends the loop.
     */
    private static class UpdateProgressHandler extends WeakHandler<UpdateDialog> {

        UpdateProgressHandler(UpdateDialog referent) {
            super(referent);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UpdateDialog updateDialog = ref.get();
            if (updateDialog != null) {
                switch (msg.what) {
                    case 1:
                        String text = "正在下载";
                        // The count is read before it is advanced: with dotCount 2 the label reads
                        // 正在下载.. and dotCount becomes 3; the next tick shows three dots and wraps
                        // it to 0.
                        for (int i = 0; i < updateDialog.dotCount; i++) {
                            text += ".";
                        }
                        updateDialog.progressView.setText(text);

                        // Keeps the animation going until cancel removes message 1.
                        sendEmptyMessageDelayed(1, 200);

                        updateDialog.dotCount++;
                        if (updateDialog.dotCount > 3) {
                            updateDialog.dotCount = 0;
                        }
                        break;
                }
            }
        }
    }

    public interface UpdateConfirmListener {

        void onConfirm();
    }
}
