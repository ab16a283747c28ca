/*
 * Lets callers show a dialog without crashing when the framework refuses, for example because
 * fragment state is already saved; the transaction variant then returns -1 instead of a back-stack
 * id.
 */
package com.seldetec.up.download;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * DialogFragment whose show calls swallow any exception.
 */
public class SafeDialogFragment extends DialogFragment {
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int result = -1;
        try {
            result = super.show(transaction, tag);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            //do nothing
        }
    }
}
