/*
 * Drives the home screen's tip dialogs and checks which page each one opens when its background is
 * clicked. The first tip is the one the home screen adds by itself under the tag "tips"; the
 * others are built by clickTip, one per jump type. Each start is read from the application's
 * shadow, and reading it also consumes it. Order matters: Screens.signIn changes the signed-in
 * state for the rest of the test, so jump type "3" opens WxLoginActivity before it and
 * PayPackageActivity after it.
 */
package com.seldetec.up.page.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;

import com.obsalia.channel.page.PayPackageActivity;
import com.obsalia.channel.page.RealPayActivity;
import com.obsalia.channel.page.WxLoginActivity;
import com.seldetec.up.R;
import com.seldetec.up.common.course.TipInfo;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;
import com.seldetec.up.page.detail.DetailsActivity;
import com.seldetec.up.page.game.GameZhuanpanActivity;
import com.seldetec.up.page.main.MainActivityNew;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shows a tip with the given jump type, carrying lesson id "218". It clicks the tip's
     * background, checks that the dialog fragment is gone and returns the class name of the
     * activity that was started. The tag contains the jump type, so each call finds only its own
     * dialog.
     */
    private String clickTip(MainActivityNew home, String jumpType) throws Exception {
        TipInfo.JumpParameter lesson = new TipInfo.JumpParameter(new JSONObject().put("lessonId", "218"));
        TipsDialog tip = TipsDialog.newInstance("https://localhost/tip.png", jumpType, lesson, 0);
        tip.show(home.getFragmentManager(), "tip" + jumpType);
        // Running pending transactions commits the show now, so the fragment is added and
        // getDialog() has a dialog before the click.
        home.getFragmentManager().executePendingTransactions();
        tip.getDialog().findViewById(R.id.dialog_bg).performClick();
        home.getFragmentManager().executePendingTransactions();
        assertNull(home.getFragmentManager().findFragmentByTag("tip" + jumpType));
        // The start may happen later than the click, so this polls until the application shadow
        // has an intent recorded.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so the next clickTip sees only its
        // own start.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theServersTipShowsAndEachJumpTypeOpensItsPage() throws Exception {
        MainActivityNew home = Screens.start(MainActivityNew.class, null);
        // The home screen's own tip appears only after its data arrives, so the lookup is retried
        // until the fragment exists.
        Wait.until(() -> home.getFragmentManager().findFragmentByTag("tips") != null);
        DialogFragment serverTip = (DialogFragment) home.getFragmentManager().findFragmentByTag("tips");
        serverTip.getDialog().findViewById(R.id.dialog_bg).performClick();
        home.getFragmentManager().executePendingTransactions();
        assertNull(home.getFragmentManager().findFragmentByTag("tips"));

        assertEquals(WxLoginActivity.class.getName(), clickTip(home, "3"));
        assertEquals(GameZhuanpanActivity.class.getName(), clickTip(home, "4"));
        // From here on the user is signed in, which is why the second "3" expects the payment
        // package page instead of login.
        Screens.signIn("tips-device");
        assertEquals(DetailsActivity.class.getName(), clickTip(home, "2"));
        assertEquals(PayPackageActivity.class.getName(), clickTip(home, "3"));
        assertEquals(RealPayActivity.class.getName(), clickTip(home, "5"));
    }
}
