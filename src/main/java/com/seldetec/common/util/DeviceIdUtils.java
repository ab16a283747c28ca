/*
 * Derives a device identifier by joining the eth0 and wlan0 MAC strings with the telephony id, or
 * with the Android ID when that is empty, and hashing the result to lowercase MD5 hex. A static
 * cache holds the value: initDeviceId fills it, and getDeviceId returns it when it is set.
 * Otherwise getDeviceId recomputes, but only once the PRIVACY_SERVICES_SHOWED preference is true,
 * and it returns an empty string before that. getEncodedMac reads the same two interfaces but
 * returns them Base64 encoded instead of hashed.
 */
package com.seldetec.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

public class DeviceIdUtils {
    /**
     * Empty until initDeviceId runs with the preference set; while it is empty, every getDeviceId
     * call recomputes, because getDeviceId never writes it.
     */
    private static String deviceId = "";


    /**
     * Storing "" here, as happens before the preference is true, leaves the cache empty, so a
     * later call made after the preference changes still computes a real id.
     */
    public static void initDeviceId(Context context) {
        deviceId = getDeviceId(context);
    }

    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // The default false means a missing preference counts as not shown.
        Boolean showed = (Boolean) PrefsHelper.get(context, "PRIVACY_SERVICES_SHOWED", false);
        if (showed) {
            String deviceIdRaw = buildRawDeviceId(context);
            // An empty raw string, when no MAC or id is found, yields "" rather than the hash of
            // empty input.
            if (!TextUtils.isEmpty(deviceIdRaw)) return md5Hex(deviceIdRaw);
        }
        return "";
    }

    /**
     * Hashes the platform-default byte encoding of text and writes each byte as two lowercase hex
     * digits, giving 32 characters; if MD5 is unavailable the result stays empty.
     */
    public static String md5Hex(String text) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, printed "ff",
                // instead of a sign-extended value.
                hexString.append(String.format("%02x", 0xFF & aMessageDigest));
            }

            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }

        return result;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String buildRawDeviceId(Context context) {
        // The raw id is ordered eth0 MAC, then wlan0 MAC, then the telephony id or the Android ID.
        String eth0 = getNetworkMacs();
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here, including a missing permission, leaves the id empty, so the
            // Android ID is used below.
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return eth0 + deviceId;
    }

    /**
     * Returns the eth0 MAC followed by the wlan0 MAC with no separator. An absent interface
     * contributes nothing, and an exception ends the scan but keeps what was already found.
     */
    private static String getNetworkMacs() {
        String eth0Mac = "";
        String wifiMac = "";

        // 把当前机器上的访问网络接口的存入 Enumeration集合中
        Enumeration<NetworkInterface> interfaces = null;

        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                String displayName = networkInterface.getDisplayName();
                if (displayName != null) {
                    if (displayName.equals("eth0")) {
                        // A null hardware address makes formatMacAddress throw, and the catch
                        // below then ends the scan.
                        eth0Mac = formatMacAddress(networkInterface.getHardwareAddress());
                        if (eth0Mac.startsWith("0:")) {
                            eth0Mac = 0 + eth0Mac;
                        }
                    } else if (displayName.equals("wlan0")) {
                        wifiMac = formatMacAddress(networkInterface.getHardwareAddress());
                        if (wifiMac.startsWith("0:")) {
                            wifiMac = 0 + wifiMac;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return eth0Mac + wifiMac;
    }

    /**
     * Unlike getNetworkMacs, this joins the two MACs with a single space before Base64 encoding.
     * For example, "00:11:22:33:44:55" and "66:77:88:99:aa:bb" become "00:11:22:33:44:55
     * 66:77:88:99:aa:bb". trim removes the line break that Base64.DEFAULT adds, and finding no
     * interfaces gives "".
     */
    public static String getEncodedMac() {
        String mac = "";
        String eth0Mac = "";
        String wifiMac = "";

        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                String displayName = networkInterface.getDisplayName();
                if (displayName != null) {
                    if (displayName.equals("eth0")) {
                        eth0Mac = formatMacAddress(networkInterface.getHardwareAddress());
                        if (eth0Mac.startsWith("0:")) {
                            eth0Mac = 0 + eth0Mac;
                        }
                    } else if (displayName.equals("wlan0")) {
                        wifiMac = formatMacAddress(networkInterface.getHardwareAddress());
                        if (wifiMac.startsWith("0:")) {
                            wifiMac = 0 + wifiMac;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(eth0Mac)) {
            mac = mac + eth0Mac;
        }

        if (!TextUtils.isEmpty(wifiMac)) {
            if (TextUtils.isEmpty(mac)) {
                mac = mac + wifiMac;
            } else {
                mac = mac + " ";
                mac = mac + wifiMac;
            }
        }
        return base64Encode(mac).trim();
    }

    private static String base64Encode(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        return Base64.encodeToString(input.getBytes(), Base64.DEFAULT);
    }

    /**
     * Joins the bytes with colons; for example, the bytes 3, 26 and -1 give "03:1a:ff".
     */
    private static String formatMacAddress(byte[] mac) {
        StringBuilder builder = new StringBuilder();
        int length = mac.length;
        for (int i = 0; i < length; i++) {
            int tmp = mac[i];

            if (tmp >= 0 && tmp < 16)//0到15之间的数字转成16进制后前面加0,例如：数字3转成16进制为3
            {
                builder.append("0").append(Integer.toHexString(tmp));
            } else if (tmp >= 16)//大于等于16的直接转成16进制
            {
                builder.append(Integer.toHexString(tmp));
            } else//负数
            {
                tmp = 256 + tmp;//在Java中byte范围是-128到127，所以负数加256，最大可得到255
                builder.append(Integer.toHexString(tmp));
            }

            if (i != length - 1) {
                builder.append(":");
            }
        }
        return builder.toString();
    }
}
