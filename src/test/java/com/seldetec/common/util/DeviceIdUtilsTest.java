/*
 * With the privacy notice marked as shown and phone-state permission denied, two different
 * ANDROID_ID values must give two different device ids.
 */
package com.seldetec.common.util;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the private static deviceId field through reflection, then sets ANDROID_ID and reads
     * the id, so both calls in the test start from the same field value.
     */
    private String idWithAndroidId(String androidId) throws Exception {
        Field cached = DeviceIdUtils.class.getDeclaredField("deviceId");
        cached.setAccessible(true);
        cached.set(null, "");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return DeviceIdUtils.getDeviceId(context);
    }

    @Test
    public void theAndroidIdTellsDevicesApartWhenThePhoneIdCannotBeRead() throws Exception {
        PrefsHelper.put(context, "PRIVACY_SERVICES_SHOWED", true);
        // The shadow denies phone-state permission, so the phone id cannot be read.
        shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertNotEquals(idWithAndroidId("tv-one"), idWithAndroidId("tv-two"));
    }
}
