package com.seldetec.up.page.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.seldetec.up.R;
import com.seldetec.up.download.SafeDialogFragment;

/**
 * Tells the user the plan is being made while the answers are sent; it closes with the guide.
 */
public class CustomResultDialog extends SafeDialogFragment {

    /**
     * Not cancelable: Back and taps outside the dialog don't close it, so it stays up while the
     * answers are sent.
     */
    public static DialogFragment create() {
        CustomResultDialog dialog = new CustomResultDialog();
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.custom_result).create();
    }
}
