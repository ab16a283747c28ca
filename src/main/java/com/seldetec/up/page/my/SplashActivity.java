/*
 * Gates the first launch on the privacy terms and remembers acceptance in a preference flag. When
 * the flag is set, openApp runs at once. Otherwise askPrivacy shows the dialog, and accepting
 * stores the flag and sets up the device id before opening. Refusing shows a second dialog: its OK
 * asks again and its cancel finishes this activity.
 */
package com.seldetec.up.page.my;

import android.app.Activity;
import android.os.Bundle;

import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.util.DeviceIdUtils;
import com.seldetec.common.util.PrefsHelper;
import com.seldetec.up.R;
import com.seldetec.up.common.widget.PrivacyDialog;
import com.seldetec.up.common.widget.PrivacyRejectDialog;

/**
 * The launcher: on first start the user accepts the privacy and service terms (refusing offers to
 * read them again or to leave), then the splash action opens the home screen.
 */
public class SplashActivity extends Activity {
    private static final String PRIVACY_SHOWED = "PRIVACY_SERVICES_SHOWED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if ((Boolean) PrefsHelper.get(this, PRIVACY_SHOWED, false)) {
            openApp();
        } else {
            askPrivacy();
        }
    }

    private void askPrivacy() {
        PrivacyDialog dialog = PrivacyDialog.newInstance();
        dialog.setListener(new PrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onOk() {
                // The device id is set up only after acceptance, and the stored flag makes every
                // later start skip the dialogs.
                PrefsHelper.put(SplashActivity.this, PRIVACY_SHOWED, true);
                DeviceIdUtils.initDeviceId(SplashActivity.this);
                openApp();
            }

            @Override
            public void onCancel() {
                PrivacyRejectDialog reject = PrivacyRejectDialog.newInstance();
                reject.setListener(new PrivacyRejectDialog.PrivacyRejectListener() {
                    @Override
                    public void onOk() {
                        // Each round shows a fresh privacy dialog, and the loop lasts until the
                        // user either accepts or leaves.
                        askPrivacy();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                reject.show(getFragmentManager(), "privacy_reject");
            }
        });
        dialog.show(getFragmentManager(), "privacy");
    }

    private void openApp() {
        NavigationRouter.canOpenSplash(this);
        // Finishing after starting the next page keeps the splash off the back stack.
        finish();
    }
}
