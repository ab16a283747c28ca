/*
 * Shows a full-screen, untitled dialog with two buttons that cannot be cancelled. onCreateDialog
 * removes the title and background, onCreateView wires both buttons to onClick, and onStart
 * resizes the shown window to the display's real size. Either button reports to the optional
 * listener and then dismisses the fragment.
 */
package com.seldetec.up.common.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldetec.up.R;

public class PrivacyRejectDialog extends DialogFragment implements View.OnClickListener {


    /**
     * This stays null until setListener is called; until then, clicks only dismiss the dialog.
     */
    private PrivacyRejectListener listener;

    public interface PrivacyRejectListener {
        void onOk();

        void onCancel();
    }

    public PrivacyRejectDialog() {
    }

    public static PrivacyRejectDialog newInstance() {
        return new PrivacyRejectDialog();
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back presses and outside touches are blocked, so the two buttons are the only way to
        // close the dialog.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            // The real size covers the whole display, including system bar areas; without a
            // WindowManager the window is set to 0 by 0.
            display.getRealSize(size);
        }
        Window window = getDialog().getWindow();

        if (window != null) {
            window.setLayout(size.x, size.y);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_refuse_service_privacy, container, false);
        TextView btnOk = view.findViewById(R.id.dialog_ok);
        TextView btnCancel = view.findViewById(R.id.dialog_cancel);

        // Initial focus goes to the OK button, before the view is attached to the dialog window.
        btnOk.requestFocus();
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok:
                if (listener != null) {
                    listener.onOk();
                }
                // This allows dismissing after the activity has saved its state, where dismiss
                // would throw.
                dismissAllowingStateLoss();
                break;
            case R.id.dialog_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                // As with OK, the listener is notified before the dialog is removed.
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    public void setListener(PrivacyRejectListener l) {
        this.listener = l;
    }
}
