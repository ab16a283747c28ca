/*
 * Shows a progress bar in a titleless, transparent dialog that the user cannot cancel; setProgress
 * may be called before or after the view exists.
 */
package com.seldetec.common.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.seldetec.common.R;

public class ProgressDialog extends DialogFragment {
    private ProgressBar progressBar;
    private int progress;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Back presses and outside touches do not dismiss it, so the caller must dismiss it.
        setCancelable(false);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, parent, false);
        // The layout must hold a ProgressBar with this id, or the cast fails.
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setProgress(progress);
        return view;
    }

    public void setProgress(int progress) {
        // Kept until onCreateView when the view does not exist yet.
        this.progress = progress;
        // progressBar is null only until the first onCreateView; after that, the stored value and
        // the bar are updated together.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
