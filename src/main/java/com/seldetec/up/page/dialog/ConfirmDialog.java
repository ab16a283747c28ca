/*
 * Generic two-button confirmation dialog whose title, message and both button labels are stored in
 * the arguments bundle, so the text survives fragment recreation. Optional fields adjust the
 * layout (icon, cancel visibility, highlight, button backgrounds), and they must be set before the
 * view is created. Each button click goes to a ConfirmListener and always dismisses the dialog.
 * Cancelling with back or an outside touch goes instead to the separate ConfirmCancelListener.
 * onStart stretches the window to the full real screen size.
 */
package com.seldetec.up.page.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetec.up.R;
import com.seldetec.up.download.SafeDialogFragment;

public class ConfirmDialog extends SafeDialogFragment implements View.OnClickListener {
    private ConfirmListener listener;
    private ConfirmCancelListener cancelListener;
    private boolean hideCancel;
    private boolean highlighted;
    /**
     * The default 0 means the layout's own icon is kept; only a positive resource id is applied in
     * onCreateView.
     */
    private int iconRes;
    private int okBackgroundRes;
    private int cancelBackgroundRes;

    /**
     * These keys must match the ones read in onCreateView; if one side is renamed, that text shows
     * blank.
     */
    public static ConfirmDialog newInstance(@NonNull String title, @NonNull String message,
                                            @NonNull String yesButtonText, @NonNull String noButtonText) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("MESSAGE", message);
        bundle.putString("YES_BTN_TEXT", yesButtonText);
        bundle.putString("CANCEL_BTN_TEXT", noButtonText);
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss whether or not a listener is set. A button dismissal does not pass
        // through onCancel, so cancelListener is not notified for it.
        switch (v.getId()) {
            case R.id.dialog_ok:
                if (listener != null) {
                    listener.onConfirmClick();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.dialog_cancel:
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setCancelListener(ConfirmCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached only when the dialog is cancelled with back or an outside touch, never from the
        // two buttons, which dismiss directly.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancelled(dialog);
        }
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

    @Override
    public void onStart() {
        super.onStart();
        // Stretch the dialog window over the whole screen
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize includes the areas used by system bars, so the window covers the whole
        // display. This runs after super.onStart, when the dialog window exists.
        windowManager.getDefaultDisplay().getRealSize(point);
        getDialog().getWindow().setLayout(point.x, point.y);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
        TextView ok = (TextView) view.findViewById(R.id.dialog_ok);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        Bundle bundle = getArguments();
        // newInstance always sets arguments, but an instance made with the plain constructor has
        // none. In that case the texts keep their layout defaults and neither button gets a click
        // listener.
        if (bundle != null) {
            title.setText(bundle.getString("TITLE"));
            msg.setText(bundle.getString("MESSAGE"));
            ok.setText(bundle.getString("YES_BTN_TEXT"));
            cancel.setText(bundle.getString("CANCEL_BTN_TEXT"));
            ok.setOnClickListener(this);
            cancel.setOnClickListener(this);
        }
        // GONE removes the cancel button from layout entirely, so it takes no space.
        if (hideCancel) {
            cancel.setVisibility(View.GONE);
        }
        if (iconRes > 0) {
            ImageView icon = (ImageView) view.findViewById(R.id.dialog_icon);
            icon.setImageResource(iconRes);
        }
        // Highlight mode swaps in the VIP highlight image and recolors the title with c8.
        if (highlighted) {
            ImageView highlight = (ImageView) view.findViewById(R.id.dialog_highlight);
            highlight.setImageResource(R.drawable.popup_highlight_vip);
            title.setTextColor(getResources().getColor(R.color.c8));
        }
        // As with iconRes, 0 leaves the layout's background in place; this holds for both button
        // backgrounds.
        if (okBackgroundRes > 0) {
            ok.setBackgroundResource(okBackgroundRes);
        }
        if (cancelBackgroundRes > 0) {
            cancel.setBackgroundResource(cancelBackgroundRes);
        }
        return view;
    }

    public interface ConfirmListener {
        void onConfirmClick();

        void onCancelClick();
    }

    public interface ConfirmCancelListener {
        void onCancelled(DialogInterface dialog);
    }
}
