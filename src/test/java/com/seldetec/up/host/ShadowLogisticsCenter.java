package com.seldetec.up.host;

import com.alibaba.android.arouter.core.LogisticsCenter;
import java.lang.reflect.Method;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Optional: does at test time what the arouter-register Gradle plugin does at build time. The
 * plugin fills the empty LogisticsCenter.loadRouterMap() with register("...ARouter$$Root$$x")
 * calls plus markRegisteredByPlugin(); ARouter then skips the dex scan even in debug mode.
 *
 * <p>Needs {@code @Config(shadows = ShadowLogisticsCenter.class, instrumentedPackages =
 * "com.alibaba.android.arouter.core")} (or the same keys in robolectric.properties).
 */
@Implements(LogisticsCenter.class)
public class ShadowLogisticsCenter {
  @Implementation
  protected static void loadRouterMap() throws Exception {
    // register and markRegisteredByPlugin are not public, so they are reached by reflection.
    Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
    register.setAccessible(true);
    // The names come sorted, so routes are registered in the same order on every run.
    for (String name : ArouterRoutes.routeClassNames()) {
      if (!name.contains("$$Group$$")) { // groups are loaded lazily through their Root
        register.invoke(null, name);
      }
    }
    // Called only after every register, so the mark covers a complete map.
    Method mark = LogisticsCenter.class.getDeclaredMethod("markRegisteredByPlugin");
    mark.setAccessible(true);
    mark.invoke(null);
  }
}
