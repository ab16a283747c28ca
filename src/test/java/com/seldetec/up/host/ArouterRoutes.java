/*
 * Finds the ARouter route classes that the class path really holds, and resets ARouter's static
 * flags between tests. routeClassNames asks the class loader for every root that holds the routes
 * package directory. It reads class folders by listing them and jars by walking their entries.
 * Both kinds pass through addIfRouteClass, which keeps only classes that sit directly in that
 * package. resetStaticState clears hasInit on ARouter and _ARouter through reflection and then
 * calls LogisticsCenter.suspend().
 */
package com.seldetec.up.host;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

/**
 * ARouter 1.5.2 under Robolectric: the route classes on the class path (what ARouter's build plugin
 * registers), and a reset of ARouter's statics, which survive from one test to the next.
 */
public final class ArouterRoutes {
    private static final String ROUTES_PKG = "com.alibaba.android.arouter.routes";

    private ArouterRoutes() {
    }

    /** Class names in package com.alibaba.android.arouter.routes, from class folders and jars. */
    public static Set<String> routeClassNames() throws IOException {
        String path = ROUTES_PKG.replace('.', '/');
        // A TreeSet keeps the names sorted and drops a class that both a folder and a jar supply.
        Set<String> names = new TreeSet<>();
        // getResources returns one URL for each class path root that holds the package directory,
        // so several folders and jars can each add names.
        Enumeration<URL> urls = ArouterRoutes.class.getClassLoader().getResources(path);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files = new File(url.getPath()).listFiles();
                // listFiles returns null when the path is not a readable directory; such a root is
                // skipped rather than failing.
                if (files == null) continue;
                for (File f : files) {
                    addIfRouteClass(names, path + "/" + f.getName());
                }
            } else if ("jar".equals(url.getProtocol())) {
                try (java.util.jar.JarFile jar = ((java.net.JarURLConnection) url.openConnection()).getJarFile()) {
                    // A jar's entries cover the whole jar, not just the package, so the filter
                    // below does all the selecting.
                    for (Enumeration<java.util.jar.JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        addIfRouteClass(names, e.nextElement().getName());
                    }
                }
            }
        }
        return names;
    }

    private static void addIfRouteClass(Set<String> names, String entry) {
        String prefix = ROUTES_PKG.replace('.', '/') + "/";
        // Keeps only classes directly in the package, e.g.
        // "com/alibaba/android/arouter/routes/ARouter$$Root$$app.class" passes, while
        // ".../routes/sub/X.class" fails because a '/' follows the prefix.
        if (entry.startsWith(prefix) && entry.endsWith(".class") && entry.indexOf('/', prefix.length()) < 0) {
            // Strips the 6 characters of ".class" and turns the path into a dotted class name.
            names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
        }
    }

    public static void resetStaticState() {
        try {
            setStatic(ARouter.class, "hasInit", false);
            setStatic(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
            LogisticsCenter.suspend();
        } catch (ReflectiveOperationException e) {
            // Wraps a missing field or class so callers need not handle checked reflection
            // exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> c, String field, Object value) throws ReflectiveOperationException {
        // getDeclaredField looks only at fields declared on this very class, and setAccessible
        // lets set write it whatever its access; the null target works because the field is
        // static.
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
