/*
 * Full-screen dialog with two refresh actions, one for user info and one for lesson progress, each
 * passed to a RefreshListener. Neither click dismisses the dialog, so the listener or the host
 * must close it. With no listener set, the clicks do nothing. Glide loads the title background
 * image when the view is created.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seldetec.up.R;
import com.seldetec.up.download.SafeDialogFragment;

public class RefreshDialog extends SafeDialogFragment implements View.OnClickListener {
    private RefreshListener listener;

    public static RefreshDialog newInstance() {
        return new RefreshDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_refresh_customize_lessons, container, false);
        view.findViewById(R.id.btn_refresh_user_info).setOnClickListener(this);
        view.findViewById(R.id.btn_refresh_lesson_progree).setOnClickListener(this);
        ImageView titleImage = (ImageView) view.findViewById(R.id.dialog_refresh_customize_title_bg);
        // Loaded through Glide into the ImageView rather than set directly, so decoding happens
        // off the main thread.
        Glide.with(getActivity()).load(R.drawable.dialog_refresh_customize_bg).into(titleImage);
        return view;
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
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        // The real display size includes system bars; it is applied after super.onStart, when the
        // dialog window exists.
        getDialog().getWindow().setLayout(point.x, point.y);
    }

    @Override
    public void onClick(View v) {
        // The null check wraps the whole switch, so clicks that come before setListener are
        // dropped, not queued.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.btn_refresh_user_info:
                    listener.onRefreshUserInfo();
                    break;
                case R.id.btn_refresh_lesson_progree:
                    listener.onRefreshLessonProgress();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Can be called before or after show, because the field is read on each click.
     */
    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public interface RefreshListener {
        void onRefreshUserInfo();

        void onRefreshLessonProgress();
    }
}
