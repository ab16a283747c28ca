/*
 * Checks two things about the follow page. It shows a QR code and closes with result 772 only
 * after the test server records a follow for this device. A page destroyed before its code arrives
 * also survives the late reply.
 */
package com.obsalia.channel.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.seldetec.app.R;
import com.seldetec.common.util.DeviceIdUtils;
import com.seldetec.up.TestUpApplication;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowPubAccountActivityTest {

    @Test
    public void showsTheAccountsCodeAndReturns772OnceFollowed() throws Exception {
        FollowPubAccountActivity follow = Screens.start(FollowPubAccountActivity.class,
                new Intent().putExtra("from_page", "details"));
        ImageView qr = follow.findViewById(R.id.follow_unlock_qrcode);
        Wait.until(() -> qr.getDrawable() != null);
        // 2500 ms with no follow must leave the page open.
        Screens.advance(2500);
        assertFalse(follow.isFinishing());

        TestUpApplication.server.subscribe(DeviceIdUtils.getDeviceId(RuntimeEnvironment.getApplication()));
        Wait.until(follow::isFinishing);
        assertEquals(772, shadowOf(follow).getResultCode());
    }

    @Test
    public void aCodeArrivingAfterThePageIsGoneIsDropped() throws Exception {
        Robolectric.buildActivity(FollowPubAccountActivity.class, new Intent()).create().destroy();
        // The real sleeps give the request time to answer, and each advance runs whatever it
        // posted. The test passes if nothing throws.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            Screens.advance(100); // the code's reply
        }
    }
}
