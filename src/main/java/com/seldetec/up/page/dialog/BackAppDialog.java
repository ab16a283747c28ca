/*
 * Shows an exit prompt whose QR image, title and body text come from the online config's exit QR
 * entry. When those values are empty or the image cannot load, it falls back to bundled resources.
 * The host registers a BackAppListener, and a click on either button goes to onOk or onBack and
 * then dismisses the dialog. With no listener set, clicks do nothing and the dialog stays open.
 */
package com.seldetec.up.page.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.seldetec.common.lesson.AppConfig;
import com.seldetec.common.util.OnlineConfigManager;
import com.seldetec.up.R;
import com.seldetec.up.download.SafeDialogFragment;

public class BackAppDialog extends SafeDialogFragment implements View.OnClickListener {
    private BackAppListener listener;

    public void setListener(BackAppListener listener) {
        this.listener = listener;
    }

    public static BackAppDialog newInstance() {
        return new BackAppDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_back_app, container, false);
        view.findViewById(R.id.back_dialog_ok).setOnClickListener(this);
        view.findViewById(R.id.back_dialog_back).setOnClickListener(this);

        ImageView bg = (ImageView) view.findViewById(R.id.back_dialog_bg);
        ImageView bgQrcode = (ImageView) view.findViewById(R.id.back_dialog_bg_qr);

        // Read on each view creation, so a changed config shows the next time the view is built;
        // the code expects getConfig() and exitQrcode to be non-null here.
        AppConfig.QrcodeConfig qrcodeConfig = OnlineConfigManager.getInstance().getConfig().exitQrcode;

        Glide.with(getActivity()).load(R.drawable.back_app_dialog_bg).priority(Priority.HIGH).into(bg);

        // The placeholder shows while the URL loads, error replaces it when loading fails, and
        // fallback is used when img is null, so the slot shows the bundled QR whenever no remote
        // image arrives.
        Glide.with(getActivity())
                .load(qrcodeConfig.img)
                .error(R.drawable.back_dialog_qrcode)
                .placeholder(R.drawable.back_dialog_qrcode)
                .fallback(R.drawable.back_dialog_qrcode)
                .into(bgQrcode);

        TextView textView = (TextView) view.findViewById(R.id.back_dialog_title);
        TextView contentView = (TextView) view.findViewById(R.id.back_dialog_content);

        String title = qrcodeConfig.title;
        // An empty or null configured title is replaced with the dialog_back_title string; content
        // below is handled the same way with dialog_back_title1.
        title = TextUtils.isEmpty(title) ? getString(R.string.dialog_back_title) : title;
        String content = qrcodeConfig.content;
        content = TextUtils.isEmpty(content) ? getString(R.string.dialog_back_title1) : content;
        textView.setText(title);
        contentView.setText(content);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Must run before the dialog gets its content, which is why it sits here and not in
        // onCreateView; the transparent background lets the layout's own shape show without the
        // default frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.back_dialog_ok:
                    listener.onOk();
                    break;
                case R.id.back_dialog_back:
                    listener.onBack();
                    break;
                default:
                    break;
            }
            // Dismissal comes after the callback and uses the state-loss variant, so it does not
            // throw if the host has already saved its state.
            dismissAllowingStateLoss();
        }
    }

    public interface BackAppListener {
        void onOk();

        void onBack();
    }
}
