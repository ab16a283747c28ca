/*
 * Shows a title, a message and two labelled buttons in a full-screen, titleless dialog with a
 * transparent window. The texts travel in the arguments bundle built by newInstance, so they
 * survive fragment recreation. The icon, the button backgrounds and both listeners live only in
 * fields, so they must be set on each new instance before its view is built. A button click calls
 * the button listener and then dismisses, and the dismiss listener fires from onDismiss.
 */
package com.seldetec.common.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldetec.common.R;

public class ConfirmDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Resource ids exposed for callers; the drawables suit setIconResource and
     * setButtonBackgrounds.
     */
    public static final int colorC6 = R.color.c6, colorC7 = R.color.c7, colorC8 = R.color.c8;
    public static final int btnSelector = R.drawable.btn_selector, btnSelectorC6 = R.drawable.btn_selector_c6, btnSelectorC8 = R.drawable.btn_selector_c8;
    public static final int vipIcon = R.drawable.vip_icn, doneIcon = R.drawable.done_icn, failedIcon = R.drawable.failed_icn;
    public static final int emailIcon = R.drawable.email_icn, loginIcon = R.drawable.login_icn, logoutIcon = R.drawable.logout_icn, noconnectIcon = R.drawable.noconnect_icn;
    public static final int redownloadIcon = R.drawable.redownload, netErrorIcon = R.drawable.ic_net_error, updateIcon = R.drawable.update_icn;
    /**
     * Zero, the field default, means keep what the layout defines, because onCreateView applies
     * only positive ids.
     */
    private int okBackgroundResId;
    private int cancelBackgroundResId;
    private int iconResId;
    private boolean highlightVip, cancelHidden;
    private ButtonListener buttonListener;
    private DismissListener dismissListener;

    /**
     * The texts go into the arguments bundle, which the framework restores with the fragment;
     * these keys must match those read in onCreateView.
     */
    public static ConfirmDialog newInstance(@NonNull String title, @NonNull String msg,
                                            @NonNull String okBtnLabel, @NonNull String cancelBtnLabel) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("MESSAGE", msg);
        bundle.putString("YES_BTN_TEXT", okBtnLabel);
        bundle.putString("CANCEL_BTN_TEXT", cancelBtnLabel);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Takes effect only if called before onCreateView runs; a later call does not change the view
     * already shown.
     */
    public void setIconResource(int resId) {
        iconResId = resId;
    }

    public void setButtonBackgrounds(int okResId, int cancelResId) {
        okBackgroundResId = okResId;
        cancelBackgroundResId = cancelResId;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        // The listener runs before dismissal starts, so the confirm or cancel callback comes
        // before the dismiss listener for that click.
        if (viewId == R.id.dialog_cancel) {
            if (buttonListener != null)
                buttonListener.onCancel();
            dismissAllowingStateLoss();
        } else if (viewId == R.id.dialog_ok) {
            if (buttonListener != null)
                buttonListener.onConfirm();
            dismissAllowingStateLoss();
        }

    }

    /**
     * Held only in a field, so after the framework recreates the fragment the listener is null and
     * the buttons just dismiss.
     */
    public void setButtonListener(ButtonListener listener) {
        buttonListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, including those started by onClick, so work needed after any
        // close belongs here rather than in ButtonListener.
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Consuming the back ACTION_DOWN keeps the dialog from being cancelled by back.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Uses the physical display size with no API-level check, so the dialog covers the whole
        // screen.
        wm.getDefaultDisplay().getRealSize(size);
        getDialog().getWindow().setLayout(size.x, size.y);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, parent, false);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
        TextView ok = (TextView) view.findViewById(R.id.dialog_ok);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);

        // Without arguments, the text views keep their layout text and the buttons get no click
        // listener.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title.setText(bundle.getString("TITLE"));
            msg.setText(bundle.getString("MESSAGE"));
            ok.setText(bundle.getString("YES_BTN_TEXT"));
            cancel.setText(bundle.getString("CANCEL_BTN_TEXT"));
            ok.setOnClickListener(this);
            cancel.setOnClickListener(this);
        }


        if (cancelHidden)
            cancel.setVisibility(View.GONE);

        if (iconResId > 0)
            ((ImageView) view.findViewById(R.id.dialog_icon)).setImageResource(iconResId);

        // The highlight image is always loaded, from one of two drawables; only the VIP variant
        // also recolours the title.
        ImageView highlight = (ImageView) view.findViewById(R.id.dialog_highlight);
        if (highlightVip) {
            Glide.with(getActivity()).load(R.drawable.popup_highlight_vip).into(highlight);
            title.setTextColor(getResources().getColor(R.color.c8));
        } else {
            Glide.with(getActivity()).load(R.drawable.popup_highlight_normal).into(highlight);
        }

        if (okBackgroundResId > 0)
            ok.setBackgroundResource(okBackgroundResId);

        if (cancelBackgroundResId > 0)
            cancel.setBackgroundResource(cancelBackgroundResId);

        return view;
    }


    public interface ButtonListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Receives the same DialogInterface that was passed to the fragment's onDismiss.
     */
    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }


}
