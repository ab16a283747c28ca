/*
 * Registers the four activity routes of group "user" into the given map, keyed by path, each
 * carrying "user" as its group to match the key the root table uses.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.obsalia.channel.page.FollowPubAccountActivity;
import com.obsalia.channel.page.MyActivity;
import com.obsalia.channel.page.PayPackageActivity;
import com.obsalia.channel.page.WxLoginActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$user implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Only /user/buy declares parameters, from_page and lesson_id, both with type code 8; the
    // other three routes pass null.
    atlas.put("/user/buy", RouteMeta.build(RouteType.ACTIVITY, PayPackageActivity.class, "/user/buy", "user", new java.util.HashMap<String, Integer>(){{put("from_page", 8); put("lesson_id", 8); }}, -1, -2147483648));
    atlas.put("/user/center", RouteMeta.build(RouteType.ACTIVITY, MyActivity.class, "/user/center", "user", null, -1, -2147483648));
    atlas.put("/user/followpub", RouteMeta.build(RouteType.ACTIVITY, FollowPubAccountActivity.class, "/user/followpub", "user", null, -1, -2147483648));
    atlas.put("/user/login", RouteMeta.build(RouteType.ACTIVITY, WxLoginActivity.class, "/user/login", "user", null, -1, -2147483648));
  }
}
