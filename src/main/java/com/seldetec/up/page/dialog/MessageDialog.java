/*
 * Plain alert showing a centered message with one positive button, built in onCreateDialog from
 * the values passed to the setters. The setters must run before the dialog is created, because the
 * values are read only then and are held in fields rather than in the arguments bundle.
 */
package com.seldetec.up.page.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.seldetec.up.download.SafeDialogFragment;

public class MessageDialog extends SafeDialogFragment {
    private String message;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A bare TextView serves as the alert's content: 20sp text, centered, with 1.5× line
        // spacing.
        TextView view = new TextView(getActivity());
        view.setText(message);
        view.setTextSize(20f);
        view.setGravity(Gravity.CENTER);
        view.setLineSpacing(0, 1.5f);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(positiveText, positiveListener)
                .create();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
