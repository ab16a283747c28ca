/*
 * Holds one coupon read from JSON, and parseCoupons turns a JSON array into a list of at most
 * three coupons.
 */
package com.seldetec.common.lesson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Coupon {
    public boolean used;
    public String expiredAt;
    public int productType;
    public String name;
    public int amount;
    public String desc;

    public Coupon(JSONObject json) {
        // Missing keys give false, 0 or an empty string.
        used = json.optBoolean("used");
        expiredAt = json.optString("expired_at");
        productType = json.optInt("product_type");
        name = json.optString("name");
        amount = json.optInt("amount");
        desc = json.optString("desc");
    }

    public static List<Coupon> parseCoupons(JSONArray json) {
        List<Coupon> coupons = new ArrayList<>();
        if (json != null) {
            // Stops after three entries, so an array of five yields the first three; a null array
            // gives an empty list.
            for (int i = 0; i < json.length() && i < 3; i++) {
                coupons.add(new Coupon(json.optJSONObject(i)));
            }
        }
        return coupons;
    }
}
