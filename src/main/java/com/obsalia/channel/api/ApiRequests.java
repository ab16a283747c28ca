/*
 * Builds query parameters for each server endpoint and sends every request as a GET through
 * ApiClient, with the response delivered to the caller's callback. Every call except logout sends
 * the device id from DeviceIdUtils. The product and payment calls also send the user id from
 * UserSession.
 */
package com.obsalia.channel.api;

import android.content.Context;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.ApiCallback;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.util.ChannelUtils;
import com.seldetec.common.util.DeviceIdUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiRequests {

    public static void loginWx(Context context, JsonCallback callback) {
        // Only loginWx, getWxQrcode and getWxUser ask ApiClient to confirm it is initialized
        // before sending; the product, payment and logout calls skip that check.
        ApiClient.checkInitialized();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", DeviceIdUtils.getDeviceId(context));
        ApiClient.get(context, "api/user/wxlogin", map, callback);
    }

    public static void getWxQrcode(Context context, JsonCallback callback) {
        ApiClient.checkInitialized();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", DeviceIdUtils.getDeviceId(context));
        ApiClient.get(context, "api/wechat/qrcode", map, callback);
    }

    public static void getWxUser(Context context, JsonCallback callback) {
        ApiClient.checkInitialized();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", DeviceIdUtils.getDeviceId(context));
        ApiClient.get(context, "api/user/wxuser", map, callback);
    }

    public static void getProductList(Context context, JsonCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", DeviceIdUtils.getDeviceId(context));
        // The user id is sent in its String.valueOf text form, and the "c" parameter carries the
        // channel reported by ChannelUtils.
        map.put("uid", String.valueOf(UserSession.getUserId(context)));
        map.put("c", ChannelUtils.getChannel(context));
        ApiClient.get(context, "api/lt/productlist", map, callback);
    }

    /**
     * Example: payWx(ctx, "p1", true, cb) sends deviceid, uid, pid=p1 and isupdatevip=1 to
     * api/pay/wxtrade; passing false sends isupdatevip=0.
     */
    public static void payWx(Context context, String productId, boolean updateVip, JsonCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", DeviceIdUtils.getDeviceId(context));
        map.put("uid", String.valueOf(UserSession.getUserId(context)));
        map.put("pid", productId);
        map.put("isupdatevip", updateVip ? "1" : "0");
        ApiClient.get(context, "api/pay/wxtrade", map, callback);
    }

    /**
     * Sends the same four parameters as payWx; only the path differs, api/pay/alitrade.
     */
    public static void payAli(Context context, String productId, boolean updateVip, JsonCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", DeviceIdUtils.getDeviceId(context));
        map.put("uid", String.valueOf(UserSession.getUserId(context)));
        map.put("pid", productId);
        map.put("isupdatevip", updateVip ? "1" : "0");
        ApiClient.get(context, "api/pay/alitrade", map, callback);
    }

    public static void logout(Context context, ApiCallback callback) {
        // Logout sends no parameters at all (a null map) and takes an ApiCallback rather than a
        // JsonCallback.
        ApiClient.get(context, "api/user/logout", (Map) null, callback);
    }
}
