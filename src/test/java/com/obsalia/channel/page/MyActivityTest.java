/*
 * Exercises the user centre MyActivity and the home account item against the test server, prefs
 * and the lesson history store. Tests sign in through Screens, seed state, build the page, then
 * poll with Wait instead of fixed delays, because replies arrive asynchronously. The helper
 * started pops the next recorded activity start, so successive calls check successive navigations
 * in order. The cases cover a paid profile, the history grid, the home account item, and sign-out
 * and cache cleaning through dialogs. They also cover moving the last-card mark, and leaving
 * before a clean ends.
 */
package com.obsalia.channel.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalia.channel.api.ApiRequests;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.db.LessonHistoryStore;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.util.DeviceIdUtils;
import com.seldetec.common.util.PrefsHelper;
import com.seldetec.common.widget.ConfirmDialog;
import com.seldetec.res.R2;
import com.seldetec.up.R;
import com.seldetec.up.TestUpApplication;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;
import com.seldetec.up.page.detail.DetailsActivity;
import com.seldetec.up.page.main.MainActivityNew;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    /**
     * Application context shared by prefs, stores, files and the shadow that records started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(MyActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Each stat tile shows its value in a child view complet_training_des, so the tile id picks
     * which stat is read.
     */
    private static String stat(MyActivity page, int tile) {
        return ((TextView) page.findViewById(tile).findViewById(R2.id.complet_training_des)).getText().toString();
    }

    /**
     * Waits until a start is recorded, then removes it, so the next call sees only a later start.
     */
    private Intent started() throws Exception {
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A paid order is created through payWx and marked paid on the test server before the page is
     * built; training stats are seeded in prefs.
     */
    @Test
    public void aPaidUserSeesProfileStatsAndExpiryAndRenewOpensThePackages() throws Exception {
        int uid = Screens.signIn("centre-paid");
        AtomicReference<String> order = new AtomicReference<>();
        ApiRequests.payWx(app, "p30", false, new JsonCallback() {
            public void onSuccess(JSONObject data) {
                order.set(data.optString("orderid"));
            }

            public void onError(int code, Throwable throwable) {
            }
        });
        Wait.until(() -> order.get() != null);
        TestUpApplication.server.markPaid(order.get());
        // Seeded so that 12 shows as "12 moves", 3700 as "1 h" and 320 as "320 kcal".
        PrefsHelper.put(app, "TRAINING_STATISTICS_COMP_ACT", 12L);
        PrefsHelper.put(app, "TRAINING_STATISTICS_TIME", 3700L);
        PrefsHelper.put(app, "TRAINING_STATISTICS_CAL", 320L);

        // The paid state arrives asynchronously. Once isPayed holds, a pause and resume have the
        // page show it.
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        Wait.until(() -> UserSession.isPayed(app));
        MyActivity page = controller.pause().resume().get();

        assertEquals("User " + uid, text(page, R2.id.user_name));
        assertEquals(UserSession.getExpiresIn(app), text(page, R2.id.date_due_title));
        assertEquals("Renew", text(page, R2.id.renew_text));
        assertEquals("12 moves", stat(page, R2.id.complet_training));
        assertEquals("1 h", stat(page, R2.id.training_time));
        assertEquals("320 kcal", stat(page, R2.id.total_cost));

        page.findViewById(R2.id.renew).performClick();
        assertEquals(PayPackageActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theHistoryGridOpensDetailsWhenSignedInAndLoginWhenSignedOut() throws Exception {
        // Ten lessons with ids 217 to 226 get lastDate 0 to 9 s, so Lesson 9 is the newest.
        for (int i = 0; i < 10; i++) {
            LessonHistoryModel lesson = new LessonHistoryModel("Lesson " + i, "", String.valueOf(217 + i), "", "", "", "60000");
            lesson.lastDate = new java.util.Date(1000L * i);
            LessonHistoryStore.saveLessonHistory(app, lesson);
        }
        MyActivity page = Robolectric.buildActivity(MyActivity.class).setup().get();
        ViewGroup grid = page.findViewById(R2.id.training_history);
        Wait.until(() -> grid.getChildAt(0).getTag() != null);
        // Only 8 of the 10 are shown, newest first.
        assertEquals(8, grid.getChildCount());
        assertEquals("Lesson 9", ((TextView) grid.getChildAt(0).findViewById(R2.id.cardview_name)).getText().toString());

        // While signed out, both a card and the login button open WxLoginActivity.
        grid.getChildAt(0).performClick();
        assertEquals(WxLoginActivity.class.getName(), started().getComponent().getClassName());
        page.findViewById(R2.id.btn_login).performClick();
        assertEquals(WxLoginActivity.class.getName(), started().getComponent().getClassName());

        Screens.signIn("centre-history");
        // Child 1 is Lesson 8, whose id is 217 + 8 = 225, so details open with lesson_id "225".
        grid.getChildAt(1).performClick();
        Intent details = started();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("225", details.getStringExtra("lesson_id"));
    }

    /**
     * The home account item shows the signed-in user and opens MyActivity. After the session is
     * cleared, a pause, resume and 100 ms turn its text back to "Sign in".
     */
    @Test
    public void theHomeAccountItemOpensTheUserCentreWhenSignedIn() throws Exception {
        int uid = Screens.signIn("centre-entry");
        ActivityController<MainActivityNew> home = Screens.build(MainActivityNew.class, null);
        TextView account = home.get().findViewById(R.id.layout_login_item_layout);
        assertEquals("User " + uid, account.getText().toString());
        account.performClick();
        assertEquals(MyActivity.class.getName(), started().getComponent().getClassName());

        UserSession.clear(app);
        home.pause().resume();
        Screens.advance(100);
        assertEquals("Sign in", account.getText().toString());
    }

    /**
     * Runs on a TV-sized landscape configuration. Pressing up from renew must reach the login
     * button. Confirming the loginOut dialog must sign out, empty the grid and drop the server
     * token. A cached file must survive until the cleanCache dialog is confirmed.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void theRemoteReachesSignOutWhichEmptiesTheHistoryAndCacheCleanIsConfirmedFirst() throws Exception {
        int uid = Screens.signIn(DeviceIdUtils.getDeviceId(app));
        LessonHistoryStore.saveLessonHistory(app, new LessonHistoryModel("Lesson", "", "217", "", "", "", "60000"));
        MyActivity page = Screens.start(MyActivity.class, null);
        ViewGroup grid = page.findViewById(R2.id.training_history);
        Wait.until(() -> grid.getChildAt(0).getTag() != null);
        page.findViewById(R2.id.renew).requestFocus();
        Screens.press(page, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(page.findViewById(R2.id.btn_login).isFocused());

        page.findViewById(R2.id.btn_login).performClick();
        // Running pending transactions commits the dialog so it can be found by its fragment tag.
        page.getFragmentManager().executePendingTransactions();
        ((DialogFragment) page.getFragmentManager().findFragmentByTag("loginOut")).getDialog().findViewById(R2.id.dialog_ok).performClick();
        assertFalse(UserSession.isLoggedIn(app));
        // The first card's tag returns to null once the history is emptied.
        Wait.until(() -> grid.getChildAt(0).getTag() == null);
        Wait.until(() -> TestUpApplication.server.tokenOf(uid) == null);

        File cached = new File(app.getFilesDir(), "lesson.mp4");
        cached.createNewFile();
        page.findViewById(R2.id.cache_clean).performClick();
        page.getFragmentManager().executePendingTransactions();
        View ok = ((DialogFragment) page.getFragmentManager().findFragmentByTag("cleanCache")).getDialog().findViewById(R2.id.dialog_ok);
        // Opening the dialog alone must not delete the file.
        assertTrue(cached.exists());
        ok.performClick();
        Wait.until(() -> !cached.exists());
    }

    /**
     * One lesson is shown, then a second is saved while the page is paused. On resume the
     * last_focused_item id moves from card 0 to card 1, and card 0 is left at NO_ID.
     */
    @Test
    public void historyThatGrowsBetweenVisitsMovesTheLastCardMark() throws Exception {
        LessonHistoryStore.saveLessonHistory(app, new LessonHistoryModel("First", "", "217", "", "", "", "60000"));
        ActivityController<MyActivity> controller = Screens.build(MyActivity.class, null);
        ViewGroup grid = controller.get().findViewById(R2.id.training_history);
        Wait.until(() -> grid.getChildAt(0).getTag() != null);
        controller.pause();
        LessonHistoryStore.saveLessonHistory(app, new LessonHistoryModel("Second", "", "218", "", "", "", "60000"));
        controller.resume();
        Wait.until(() -> grid.getChildAt(1).getTag() != null);
        assertEquals(View.NO_ID, grid.getChildAt(0).getId());
        assertEquals(R2.id.last_focused_item, grid.getChildAt(1).getId());
    }

    /**
     * Confirms a clean and destroys the page at once, then pumps scheduled work so the clean's
     * report arrives after the page is gone; the test passes if nothing throws.
     */
    @Test
    public void leavingBeforeTheCacheIsCleanedDoesNotCrash() throws Exception {
        ActivityController<MyActivity> controller = Screens.build(MyActivity.class, null);
        MyActivity page = controller.get();
        page.findViewById(R2.id.cache_clean).performClick();
        page.getFragmentManager().executePendingTransactions();
        ((DialogFragment) page.getFragmentManager().findFragmentByTag("cleanCache")).getDialog().findViewById(R2.id.dialog_ok).performClick();
        controller.pause().stop().destroy();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            Screens.advance(100); // the clean ends on its thread and reports here
        }
    }

    /**
     * Cancel must close the dialog and reach a dismiss listener set after the dialog was shown.
     */
    @Test
    public void theConfirmDialogTellsItsDismissListenerWhenAButtonClosesIt() throws Exception {
        MyActivity page = Screens.start(MyActivity.class, null);
        page.findViewById(R2.id.cache_clean).performClick();
        page.getFragmentManager().executePendingTransactions();
        ConfirmDialog dialog = (ConfirmDialog) page.getFragmentManager().findFragmentByTag("cleanCache");
        AtomicBoolean dismissed = new AtomicBoolean();
        dialog.setDismissListener(closed -> dismissed.set(true));
        dialog.getDialog().findViewById(R2.id.dialog_cancel).performClick();
        // The dismissal is delivered later, so 100 ms is run before checking.
        Screens.advance(100);
        assertTrue(dismissed.get());
    }
}
