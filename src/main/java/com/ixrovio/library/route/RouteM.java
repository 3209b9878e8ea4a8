package com.ixrovio.library.route;

/**
 * Creates objects by route name: a fresh instance of the class the route tables map the name to.
 */
public class RouteM {

    private RouteM() {
    }

    /**
     * @return a new instance of the class registered under routeName, or null when the name is
     * not registered or the class cannot be created
     */
    public static Object get(String routeName) {
        Plugin.RouteInfo info = Plugin.getInstance().findRoute(routeName);
        if (info == null) {
            return null;
        }
        Class<?> cls = info.loadClass();
        if (cls == null) {
            return null;
        }
        try {
            return cls.newInstance();
        } catch (IllegalAccessException | InstantiationException | RuntimeException e) {
            return null;
        }
    }
}
