/*
 * Drives the phone-binding page through its on-screen keypad against the test server. The first
 * test signs a user in, checks the page's expiry date and title, and shows that a wrong SMS code
 * is refused while the server's real code binds the phone and closes the page. The second test
 * checks the keypad's limits: eleven digits for the number, the server sending no code for a
 * rejected number, four digits for the code, one callback per code, and the flow after the timer
 * runs out.
 */
package com.seldetec.up.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.widget.PhoneNumLayout;
import com.seldetec.up.R;
import com.seldetec.up.TestUpApplication;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipBindPhoneActivityTest {
    /**
     * Indexed by digit value, so DIGITS[3] is the button for '3'.
     */
    private static final int[] DIGITS = {R.id.num_zero, R.id.num_one, R.id.num_two, R.id.num_three, R.id.num_four,
            R.id.num_five, R.id.num_six, R.id.num_seven, R.id.num_eight, R.id.num_nine};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each character becomes its keypad index by subtracting '0'; a non-digit character would
     * index outside the array.
     */
    private static void type(Activity page, String digits) {
        for (char digit : digits.toCharArray()) {
            page.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theBindPageShowsTheExpiryAndBindsOnlyWithTheTextedCode() throws Exception {
        // The user is made known both to the server (scan, then its token) and to the app session,
        // so that the bind request is accepted and the expiry is shown.
        int uid = TestUpApplication.server.scan("bind-device");
        long expiry = 1_800_000_000_000L;
        UserSession.updateFromLoginJson(app, new JSONObject().put("uid", uid).put("over_time", expiry));
        UserSession.setAccessToken(app, TestUpApplication.server.tokenOf(uid));

        VipBindPhoneActivity page = Screens.start(VipBindPhoneActivity.class, null);
        // The expected date uses the test JVM's default time zone, which is also the one the page
        // formats with.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(expiry)), text(page, R.id.vip_date));
        assertEquals(app.getString(R.string.dear_vip_user), text(page, R.id.title));

        type(page, "13812345678");
        page.findViewById(R.id.get_sms_code).performClick();
        Wait.until(() -> page.findViewById(R.id.sms_layout).getVisibility() == View.VISIBLE);
        String code = TestUpApplication.server.smsCodeOf("13812345678");
        // Picks a code certain to differ from the real one: "1111" if the server's code is "0000",
        // otherwise "0000".
        type(page, code.equals("0000") ? "1111" : "0000");
        Wait.until(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());

        // Clears the rejected code so that the real one fills the four boxes from the start.
        page.findViewById(R.id.num_clean).performClick();
        type(page, code);
        Wait.until(page::isFinishing);
        assertEquals(app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        // The name the server returns after binding, "User " plus the uid, must have reached the
        // session.
        assertEquals("User " + uid, UserSession.getFirstName(app));
    }

    @Test
    public void theKeypadTakesElevenDigitsChecksTheNumberAndHandsOnFourDigitsOnce() throws Exception {
        // A "vip" from_page makes the page show the bind-phone title instead of the VIP greeting.
        Intent intent = new Intent(app, VipBindPhoneActivity.class).putExtra("from_page", "vip");
        VipBindPhoneActivity page = Screens.start(VipBindPhoneActivity.class, intent);
        assertEquals(app.getString(R.string.bind_phone_title), text(page, R.id.title));
        PhoneNumLayout keypad = page.findViewById(R.id.phone_login_layout);
        List<String> entered = new ArrayList<>();
        keypad.setSmsCodeCallback((phone, code) -> entered.add(phone + ":" + code));

        // Twelve digits are typed, but the field keeps only the first eleven.
        type(page, "128123456789");
        assertEquals("12812345678", text(page, R.id.phone_num));
        page.findViewById(R.id.get_sms_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A number starting with 12 is refused on the device: the test server holds no code for
        // it, so no request was sent.
        assertNull(TestUpApplication.server.smsCodeOf("12812345678"));
        page.findViewById(R.id.num_del).performClick();
        assertEquals("1281234567", text(page, R.id.phone_num));
        page.findViewById(R.id.num_clean).performClick();

        type(page, "13912345678");
        page.findViewById(R.id.get_sms_code).performClick();
        Wait.until(() -> page.findViewById(R.id.sms_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.send_sms_pls_input), text(page, R.id.phone_login_status));
        // Types 1, 2, deletes the 2, then 3 to 7. The boxes fill as 1, 3, 4, 5, the 6 and 7 are
        // ignored, and the callback fires once with "1345".
        type(page, "12");
        page.findViewById(R.id.num_del).performClick();
        type(page, "34567");
        assertEquals("5", text(page, R.id.sms_four));
        assertEquals(1, entered.size());
        assertEquals("13912345678:1345", entered.get(0));

        // 180 s of clock time, run as 1800 steps of 100 ms, lets the code timer expire.
        Screens.advance(180_000);
        assertEquals(app.getString(R.string.pls_re_input_phone), text(page, R.id.get_sms_code));
        // After expiry the button returns to number entry and keeps the number that was typed.
        page.findViewById(R.id.get_sms_code).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.phone_num).getVisibility());
        assertEquals("13912345678", text(page, R.id.phone_num));
        assertTrue(page.findViewById(R.id.sms_layout).getVisibility() != View.VISIBLE);

        // A second request clears the old code boxes, and a new four-digit code again reaches the
        // callback.
        page.findViewById(R.id.get_sms_code).performClick();
        Wait.until(() -> page.findViewById(R.id.sms_layout).getVisibility() == View.VISIBLE);
        assertEquals("", text(page, R.id.sms_four));
        type(page, "2468");
        assertEquals("13912345678:2468", entered.get(entered.size() - 1));
    }
}
