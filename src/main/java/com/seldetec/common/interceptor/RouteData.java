/*
 * Reads the route path from a JSON object's "router" key; route stays null for a null object.
 */
package com.seldetec.common.interceptor;

import org.json.JSONObject;

public class RouteData {
    public String route;

    public RouteData(JSONObject root) {
        if (root != null) {
            this.route = root.optString("router");
        }
    }
}
