/*
 * Presents a full-screen privacy consent dialog with accept and decline buttons plus two links.
 * onCreateDialog removes the title and background and blocks cancelling. onCreateView wires every
 * clickable view to onClick, and onStart stretches the shown window to the display's real size.
 * Accept or decline reports to the optional listener and then dismisses, while the links open
 * another screen through RouteNavigator and leave the dialog open.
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

import com.seldetec.common.interceptor.RouteNavigator;
import com.seldetec.up.R;

public class PrivacyDialog extends DialogFragment implements View.OnClickListener {

    private TextView okButton;
    /**
     * The listener is optional and is set through setListener; when it is null the buttons only
     * dismiss the dialog.
     */
    private PrivacyDialogListener listener;

    public interface PrivacyDialogListener {
        void onOk();

        void onCancel();
    }

    public PrivacyDialog() {
    }

    public static PrivacyDialog newInstance() {
        return new PrivacyDialog();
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
        // Back presses and outside touches do not close the dialog, so only the two buttons
        // dismiss it.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so the window sizing and focus request below act on a
        // live window.
        super.onStart();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            // getRealSize includes the areas taken by system bars; if no WindowManager is
            // returned, the size stays 0 by 0.
            display.getRealSize(size);
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(size.x, size.y);
        }
        // Focus is requested again here because the earlier request in onCreateView ran before the
        // view was in a window.
        requestFocusOn(okButton);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_service_privacy, container, false);
        okButton = view.findViewById(R.id.dialog_ok);
        TextView cancelButton = view.findViewById(R.id.dialog_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        requestFocusOn(okButton);
        TextView tvInfo = view.findViewById(R.id.tvInfo);
        TextView services = view.findViewById(R.id.txt_services);
        TextView privacy = view.findViewById(R.id.txt_privacy);
        services.setOnClickListener(this);
        privacy.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_services:
                // Both links call the same navigator and differ only in the key string they pass.
                if (getActivity() != null) {
                    RouteNavigator.navigateToServicesPrivacy(getActivity(), "key_type_pricacy");
                }
                break;
            case R.id.txt_privacy:
                if (getActivity() != null) {
                    RouteNavigator.navigateToServicesPrivacy(getActivity(), "kye_type_pricacy");
                }
                break;
            case R.id.dialog_ok:
                if (listener != null) {
                    listener.onOk();
                }
                // This dismisses even after the activity has saved its state, where a plain
                // dismiss would throw.
                dismissAllowingStateLoss();
                break;
            case R.id.dialog_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }

    }

    public void setListener(PrivacyDialogListener l) {
        this.listener = l;
    }

    private void requestFocusOn(View v) {
        if (v != null) {
            v.requestFocus();
        }
    }
}
