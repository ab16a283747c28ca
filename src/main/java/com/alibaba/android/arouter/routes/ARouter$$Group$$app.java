/*
 * Registers nine activity routes of group "app" into the map given to loadInto, keyed by path, so
 * a path such as "/app/splash" resolves to its activity class; each entry repeats its key as the
 * RouteMeta path and uses "app" as its group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.seldetec.up.page.detail.DetailsActivity;
import com.seldetec.up.page.game.GameGuideActivity;
import com.seldetec.up.page.game.GameZhuanpanActivity;
import com.seldetec.up.page.main.MainActivityNew;
import com.seldetec.up.page.my.SplashActivity;
import com.seldetec.up.page.subject.SubjectDetailActivity;
import com.seldetec.up.page.subject.SubjectMoreActivity;
import com.seldetec.up.page.web.PrivacyAndServicesActivity;
import com.seldetec.up.page.web.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Double-brace initialisation builds an anonymous HashMap subclass mapping each accepted
    // parameter name to an integer type code; routes without parameters pass null.
    atlas.put("/app/details", RouteMeta.build(RouteType.ACTIVITY, DetailsActivity.class, "/app/details", "app", new java.util.HashMap<String, Integer>(){{put("open_from", 8); put("lesson_id", 8); }}, -1, -2147483648));
    atlas.put("/app/gameguide", RouteMeta.build(RouteType.ACTIVITY, GameGuideActivity.class, "/app/gameguide", "app", null, -1, -2147483648));
    atlas.put("/app/mainv16", RouteMeta.build(RouteType.ACTIVITY, MainActivityNew.class, "/app/mainv16", "app", null, -1, -2147483648));
    atlas.put("/app/servicesprivacy", RouteMeta.build(RouteType.ACTIVITY, PrivacyAndServicesActivity.class, "/app/servicesprivacy", "app", null, -1, -2147483648));
    atlas.put("/app/splash", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/app/splash", "app", null, -1, -2147483648));
    // Here lesson_id has code 3 but on /app/details it has 8, so each route sets the type of the
    // same key on its own.
    atlas.put("/app/subject", RouteMeta.build(RouteType.ACTIVITY, SubjectDetailActivity.class, "/app/subject", "app", new java.util.HashMap<String, Integer>(){{put("open_from", 8); put("lesson_id", 3); }}, -1, -2147483648));
    atlas.put("/app/subjectmore", RouteMeta.build(RouteType.ACTIVITY, SubjectMoreActivity.class, "/app/subjectmore", "app", null, -1, -2147483648));
    atlas.put("/app/webview", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/app/webview", "app", null, -1, -2147483648));
    // Every route passes the same trailing -1 and Integer.MIN_VALUE, and a repeated path would
    // replace the earlier entry.
    atlas.put("/app/zpgame", RouteMeta.build(RouteType.ACTIVITY, GameZhuanpanActivity.class, "/app/zpgame", "app", null, -1, -2147483648));
  }
}
