/*
 * Checks the splash screen's consent flow. On a first start the "privacy" dialog shows. Accepting
 * stores PRIVACY_SERVICES_SHOWED as true, finishes the splash and starts MainActivityNew, and a
 * second splash in the same test then skips the dialog because that flag is still set. Refusing
 * opens "privacy_reject", whose OK reopens the consent and whose cancel closes the page. A last
 * test checks the analytics log line written on pause.
 */
package com.seldetec.up.page.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;

import com.seldetec.common.util.PrefsHelper;
import com.seldetec.up.R;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;
import com.seldetec.up.page.main.MainActivityNew;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The fragment must be a DialogFragment whose dialog is showing; otherwise the cast fails or
     * getDialog() returns null.
     */
    private static void click(Fragment dialog, int id) {
        ((DialogFragment) dialog).getDialog().findViewById(id).performClick();
    }

    @Test
    public void firstStartAsksForConsentAndAcceptingOpensTheHomeScreen() throws Exception {
        SplashActivity splash = Screens.start(SplashActivity.class, null);
        Fragment privacy = splash.getFragmentManager().findFragmentByTag("privacy");
        assertNotNull(privacy);

        click(privacy, R.id.dialog_ok);
        assertEquals(true, PrefsHelper.get(splash, "PRIVACY_SERVICES_SHOWED", false));
        assertTrue(splash.isFinishing());
        Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivityNew.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        SplashActivity second = Screens.start(SplashActivity.class, null);
        assertNull(second.getFragmentManager().findFragmentByTag("privacy"));
        assertTrue(second.isFinishing());
    }

    @Test
    public void refusingShowsTheRefusalThatOffersToReadAgainOrLeave() {
        SplashActivity splash = Screens.start(SplashActivity.class, null);
        click(splash.getFragmentManager().findFragmentByTag("privacy"), R.id.dialog_cancel);
        // Commits the reject dialog's transaction so the lookup below finds it.
        splash.getFragmentManager().executePendingTransactions();
        Fragment reject = splash.getFragmentManager().findFragmentByTag("privacy_reject");
        assertNotNull(reject);
        // Refusing must leave the consent flag unset, so the next start asks again.
        assertEquals(false, PrefsHelper.get(splash, "PRIVACY_SERVICES_SHOWED", false));

        click(reject, R.id.dialog_ok);
        splash.getFragmentManager().executePendingTransactions();
        assertNotNull(splash.getFragmentManager().findFragmentByTag("privacy"));

        click(splash.getFragmentManager().findFragmentByTag("privacy"), R.id.dialog_cancel);
        splash.getFragmentManager().executePendingTransactions();
        // Cancel on the second refusal leaves the app rather than reopening the consent.
        click(splash.getFragmentManager().findFragmentByTag("privacy_reject"), R.id.dialog_cancel);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aPausedPageIsReportedAsPausedToTheAnalytics() {
        Screens.build(SplashActivity.class, null).pause();
        // Reads what was logged under the "MobclickAgent" tag; only the last entry is checked, and
        // it must name this activity's pause.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
        assertEquals("pause SplashActivity", logs.get(logs.size() - 1).msg);
    }
}
