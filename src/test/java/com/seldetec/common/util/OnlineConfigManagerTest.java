/*
 * The online config fetched when the app starts must be saved as JSON under the KEY_ONLINE_CONFIG
 * pref and also applied to the in-memory config.
 */
package com.seldetec.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.seldetec.up.TestUpApplication;
import com.seldetec.up.host.Wait;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigManagerTest {

    @Test
    public void configFetchedAtStartIsAppliedAndKeptInItsPref() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The fetch runs without the test starting it, so the test waits until the pref is no
        // longer empty.
        Wait.until(() -> !"".equals(PrefsHelper.get(context, "KEY_ONLINE_CONFIG", "")));

        JSONObject saved = new JSONObject((String) PrefsHelper.get(context, "KEY_ONLINE_CONFIG", ""));
        assertEquals("See you soon", saved.getJSONObject("exit_qrcode").getString("title"));
        assertEquals("See you soon", OnlineConfigManager.getInstance().getConfig().exitQrcode.title);
        // The first CDN URL must point at the test server's own port.
        assertEquals("https://localhost:" + TestUpApplication.server.port(), OnlineConfigManager.getInstance().getConfig().cdnUrls.get(0));
    }
}
