/*
 * Checks that UpdateChecker.checkForUpdate starts UpdateActivity only when the test server reports
 * a newer version, and that confirming there starts an APK install view. The server's latest
 * version is shared through TestUpApplication.server, so the finally block sets it back to 1 for
 * later tests.
 */
package com.seldetec.up.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.seldetec.up.R;
import com.seldetec.up.TestUpApplication;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;
import com.seldetec.up.page.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyANewerVersionOpensTheUpdatePageWhichInstallsTheCheckedPackage() throws Exception {
        // UpdateAction casts its context to an Activity: with the application context the cast
        // throws, canOpenUpdate reports failure and the server is asked
        UpdateChecker.checkForUpdate(app);
        // A start that never comes cannot be polled for, so the sleep and an always-true wait give
        // the check time to finish before asserting.
        Thread.sleep(1500);
        Wait.until(() -> true);
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Version 2 is newer than the app, so this time the check must open the update page.
        TestUpApplication.server.setLatestVersion(2);
        try {
            UpdateChecker.checkForUpdate(app);
            Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
            // The update page gets the checked VersionInfo under "keyupdateinfo".
            UpdateChecker.VersionInfo info = intent.getParcelableExtra("keyupdateinfo");
            assertEquals(2, info.version);

            UpdateActivity page = Screens.start(UpdateActivity.class, intent);
            page.findViewById(R.id.update_confirm).performClick();
            Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install intent views the package by its APK MIME type.
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            TestUpApplication.server.setLatestVersion(1);
        }
    }
}
