/*
 * Shows a titleless dialog whose background and two buttons are drawn from image references passed
 * as strings, each button with a normal and a focused image. newInstance stores the references in
 * the arguments bundle, and onCreateView reads them back and hands them to DrawableHelper. Click
 * callbacks come through showWithListeners and are kept only in fields, so a fragment that the
 * framework recreates has none and its buttons just dismiss it.
 */
package com.seldetec.common.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.seldetec.common.R;
import com.seldetec.common.util.DrawableHelper;

/**
 * 支持背景图片表示的部分按钮
 */

public class PictureBgDialog extends DialogFragment implements View.OnClickListener {
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public static PictureBgDialog newInstance(String bgImage, String okNormal, String okFocus, String cancelNormal, String cancelFocus) {
        PictureBgDialog dialog = new PictureBgDialog();
        Bundle bundle = new Bundle();
        bundle.putString("bg_pic", bgImage);
        bundle.putString("btn_ok_normal", okNormal);
        bundle.putString("btn_ok_focus", okFocus);

        bundle.putString("btn_cancel_normal", cancelNormal);
        bundle.putString("btn_cancel_focus", cancelFocus);

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
        // Click handling is wired even without arguments, so both buttons always dismiss the
        // dialog.
        View view = inflater.inflate(R.layout.picture_bg_dialog, parent, false);

        View bg = view.findViewById(R.id.picture_dialog_bg);

        View ok = view.findViewById(R.id.picture_dialog_ok);
        View cancel = view.findViewById(R.id.picture_dialog_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String bg_pic = bundle.getString("bg_pic");
            String btn_ok_normal = bundle.getString("btn_ok_normal");
            String btn_ok_focus = bundle.getString("btn_ok_focus");

            String btn_cancel_normal = bundle.getString("btn_cancel_normal");
            String btn_cancel_focus = bundle.getString("btn_cancel_focus");

            // Glide is bound to this fragment, so the background request follows the fragment's
            // lifecycle.
            DrawableHelper.loadInto(Glide.with(this), bg, bg_pic);

            DrawableHelper.setStateBackground(ok, btn_ok_normal, btn_ok_focus);
            DrawableHelper.setStateBackground(cancel, btn_cancel_normal, btn_cancel_focus);
        }
        return view;
    }

    /**
     * Any exception from show is swallowed; the dialog is then not displayed and the caller gets
     * no sign of the failure.
     */
    public void showWithListeners(FragmentManager fragmentManager, View.OnClickListener ok, View.OnClickListener cancel) {
        try {
            this.okListener = ok;
            this.cancelListener = cancel;
            show(fragmentManager, "PictureBgDialog");
        } catch (Exception e) {
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // A click runs at most the matching listener and then always dismisses, for whichever view
        // this listener is attached to.
        if (R.id.picture_dialog_ok == view.getId() && okListener != null)
            okListener.onClick(view);

        if (R.id.picture_dialog_cancel == view.getId() && cancelListener != null)
            cancelListener.onClick(view);

        dismissAllowingStateLoss();
    }
}
