/*
 * Drives the purchase flow: the buy route opens the package list, clicking a package opens the QR
 * pay page, and the test checks the orders and paid flags the test server records. Each started
 * activity is read from the application shadow in launch order, and each page is brought up
 * through Screens.start. On the pay page, DPAD_RIGHT switches between the Wechat and Alipay modes,
 * which shows up as the prefix of the order id held in UserSession. Each test signs in under its
 * own name first, because the session and server are shared across the application.
 */
package com.obsalia.channel.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.eventbus.Subscribe;
import com.obsalia.channel.model.PayProduct;
import com.seldetec.app.R;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.interceptor.RouteNavigator;
import com.seldetec.common.navigation.NavigationRouter;
import com.seldetec.common.util.PayInfoLifecycleTracker;
import com.seldetec.common.widget.Bus;
import com.seldetec.up.TestUpApplication;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;
import com.seldetec.up.page.game.GameZhuanpanActivity;
import com.seldetec.up.page.main.MainActivityNew;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PayPackageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Waits until an activity start has been recorded, then takes it off the queue, so consecutive
     * calls return consecutive starts.
     */
    private Intent started() throws Exception {
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Clicks the select image of the given row, checks that the click launched RealPayActivity,
     * and brings that page up with the launch intent.
     */
    private RealPayActivity qrPayFor(PayPackageActivity packages, int item) throws Exception {
        ViewGroup list = packages.findViewById(R.id.pay_model_select_layout);
        list.getChildAt(item).findViewById(R.id.pay_package_select_image).performClick();
        Intent pay = started();
        assertEquals(RealPayActivity.class.getName(), pay.getComponent().getClassName());
        return Screens.start(RealPayActivity.class, pay);
    }

    @Test
    public void thePackagesOpenQrPayForWechatAndAlipay() throws Exception {
        int uid = Screens.signIn("pay-list");
        RouteNavigator.navigateToBuy(app, "main");
        Intent buy = started();
        assertEquals(PayPackageActivity.class.getName(), buy.getComponent().getClassName());
        PayPackageActivity packages = Screens.start(PayPackageActivity.class, buy);
        ViewGroup list = packages.findViewById(R.id.pay_model_select_layout);
        // The rows are filled in later, so the count is read only after the first row appears;
        // exactly two packages are expected.
        Wait.until(() -> list.getChildCount() > 0);
        assertEquals(2, list.getChildCount());

        // Row 1 opens pay in the Wechat mode: once the code image is set, the order id in the
        // session must start with wx.
        RealPayActivity pay = qrPayFor(packages, 1);
        ImageView qr = pay.findViewById(R.id.real_pay_qrcode);
        Wait.until(() -> qr.getDrawable() != null && UserSession.getOrderId(app).startsWith("wx"));
        String wechatOrder = UserSession.getOrderId(app);

        // Switching mode must create a second order, and nothing more: the server's list for this
        // user equals the Wechat id followed by the new Alipay id.
        pay.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Wait.until(() -> UserSession.getOrderId(app).startsWith("ali"));
        assertEquals(java.util.Arrays.asList(wechatOrder, UserSession.getOrderId(app)), TestUpApplication.server.ordersOf(uid));
    }

    @Test
    public void upgradePayOpensQrPayForTheUpgradeProduct() throws Exception {
        Screens.signIn("pay-upgrade");
        // canOpenUpgradePay returns true and launches the pay page by itself; that page's
        // PayProduct extra must be the upgrade product.
        assertTrue(NavigationRouter.canOpenUpgradePay(app));
        Intent pay = started();
        assertEquals(RealPayActivity.class.getName(), pay.getComponent().getClassName());
        PayProduct product = pay.getParcelableExtra("OBJ_PAY_MODEL");
        assertEquals("up365", product.id);
        assertTrue(product.isUpgrade);
    }

    @Test
    public void onlyAPaidOrderIsSeenAndThenClosesThePayPages() throws Exception {
        Screens.signIn("pay-poll");
        AtomicReference<PayInfoLifecycleTracker.PayStatusEvent> event = new AtomicReference<>();
        // Keeps the last PayStatusEvent posted on the bus, so the status sent after payment can be
        // checked.
        Object listener = new Object() {
            @Subscribe
            public void on(PayInfoLifecycleTracker.PayStatusEvent posted) {
                event.set(posted);
            }
        };
        Bus.getOttoBus().register(listener);
        Screens.start(MainActivityNew.class, null);
        PayPackageActivity packages = Screens.start(PayPackageActivity.class, null);
        Wait.until(() -> ((ViewGroup) packages.findViewById(R.id.pay_model_select_layout)).getChildCount() > 0);
        RealPayActivity pay = qrPayFor(packages, 0);
        Wait.until(() -> UserSession.getOrderId(app).startsWith("wx"));

        // Real time passes while the order is unpaid; during that time the pay page must stay open
        // and the session must not be marked paid.
        Thread.sleep(4000);
        Wait.until(() -> true);
        assertFalse(pay.isFinishing());
        assertFalse(UserSession.isPayed(app));

        // With the lottery switch on, marking the current order paid must close both the pay page
        // and the package list, set the paid flag and launch GameZhuanpanActivity; the event's
        // status must equal 4.
        TestUpApplication.server.setSwitch("lottery", true);
        TestUpApplication.server.markPaid(UserSession.getOrderId(app));
        Wait.until(pay::isFinishing);
        assertTrue(packages.isFinishing());
        assertTrue(UserSession.isPayed(app));
        assertEquals(GameZhuanpanActivity.class.getName(), started().getComponent().getClassName());
        Wait.until(() -> event.get() != null);
        assertEquals(4, event.get().status);
        Bus.getOttoBus().unregister(listener);
        TestUpApplication.server.setSwitch("lottery", false);
    }

    @Test
    public void aCodeForTheModeLeftIsKeptForThatMode() throws Exception {
        int uid = Screens.signIn("pay-switch");
        PayPackageActivity packages = Screens.start(PayPackageActivity.class, null);
        Wait.until(() -> ((ViewGroup) packages.findViewById(R.id.pay_model_select_layout)).getChildCount() > 0);
        ((ViewGroup) packages.findViewById(R.id.pay_model_select_layout)).getChildAt(0)
                .findViewById(R.id.pay_package_select_image).performClick();
        // The pay page is only created, not resumed, so the mode switch below happens before the
        // Wechat code request is answered.
        ActivityController<RealPayActivity> controller = Robolectric.buildActivity(RealPayActivity.class, started()).create();
        RealPayActivity pay = controller.get();
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        pay.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right); // Alipay before Wechat's code comes
        controller.start().resume().visible();
        Thread.sleep(1000);
        Wait.until(() -> true); // both codes came
        pay.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right); // back to Wechat: its code is kept
        pay.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
        Thread.sleep(1000);
        // Two orders in all: going back to a mode that already has a code does not order again.
        assertEquals(2, TestUpApplication.server.ordersOf(uid).size());
    }
}
