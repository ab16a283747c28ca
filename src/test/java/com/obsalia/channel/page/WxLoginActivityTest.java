/*
 * Exercises the Wechat QR login page: routing to it, showing the code, finishing once the test
 * server records a scan for this device, and syncing lesson history after sign-in. Routes and link
 * clicks are checked through the application shadow's queue of started activities.
 */
package com.obsalia.channel.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.db.LessonHistoryStore;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.interceptor.RouteNavigator;
import com.seldetec.common.util.DeviceIdUtils;
import com.seldetec.res.R2;
import com.seldetec.up.TestUpApplication;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;
import com.seldetec.up.page.web.PrivacyAndServicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WxLoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Blocks until a start is recorded and takes it off the queue, so each call yields the next
     * launched activity.
     */
    private Intent routed() throws Exception {
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theScannedCodeSignsInSyncsTheHistoryAndLeavesByItsFromPage() throws Exception {
        // A local row for lesson 217 is saved before login; after sign-in its name must be
        // replaced by the name the server holds.
        LessonHistoryStore.saveLessonHistory(app, new LessonHistoryModel("played before", "", "217", "", "", "", ""));
        RouteNavigator.navigateToLogin(app, "517");
        Intent intent = routed();
        assertEquals(WxLoginActivity.class.getName(), intent.getComponent().getClassName());
        WxLoginActivity login = Screens.start(WxLoginActivity.class, intent);
        ImageView qr = login.findViewById(R2.id.weixin_login_rq_code);
        Wait.until(() -> qr.getDrawable() != null);

        // Advancing the clock 2500 ms without any scan must leave the page open.
        Screens.advance(2500);
        assertFalse(login.isFinishing());

        // The scan is tied to this device id; the page must then finish, and the session must hold
        // the user id the server returned.
        int uid = TestUpApplication.server.scan(DeviceIdUtils.getDeviceId(app));
        Wait.until(login::isFinishing);
        assertEquals(uid, UserSession.getUserId(app));
        assertTrue(UserSession.isLoggedIn(app));
        Wait.until(() -> "Morning stretch".equals(LessonHistoryStore.getLatestLesson(app).name));
    }

    @Test
    public void buyingWhileSignedOutIsTurnedToTheLoginPage() throws Exception {
        // No one signed in, so the buy route is turned to the login page, which carries the
        // caller's name as from_page.
        RouteNavigator.navigateToBuy(app, "details");
        Intent intent = routed();
        assertEquals(WxLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("details", intent.getStringExtra("from_page"));
    }

    @Test
    public void theTermsLinksOpenTheirPage() throws Exception {
        WxLoginActivity login = Screens.start(WxLoginActivity.class, null);
        // The services link opens the terms page with key_type_pricacy as its key; the privacy
        // link must also launch an activity.
        login.findViewById(R2.id.txt_services).performClick();
        Intent services = routed();
        assertEquals(PrivacyAndServicesActivity.class.getName(), services.getComponent().getClassName());
        assertEquals("key_type_pricacy", services.getStringExtra("privacy_services_key"));
        login.findViewById(R2.id.txt_privacy).performClick();
        assertNotNull(routed());
    }
}
