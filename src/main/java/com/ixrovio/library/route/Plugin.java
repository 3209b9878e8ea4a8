package com.ixrovio.library.route;

import com.ixrovio.framework.xroute.IRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the route tables of the configured modules, in the order given. A name is looked up
 * table by table and the first table that knows it wins, so "App" listed first overrides the
 * module tables.
 */
public class Plugin {

    /** Package of the generated route tables {@code Mapping<Name>}. */
    private static final String MAPPING_PREFIX = "com.ixrovio.framework.route.Mapping";
    private static final Pattern FIELD_PATTERN = Pattern.compile("%(\\w+)%\\s*:\\s*%([^%]*)%");

    private static Plugin mInstance;

    private final List<IRoute> mRoutes = new ArrayList<>();

    public static Plugin getInstance() {
        if (mInstance == null) {
            synchronized (Plugin.class) {
                if (mInstance == null) {
                    mInstance = new Plugin();
                }
            }
        }
        return mInstance;
    }

    private Plugin() {
    }

    /**
     * Loads the route table {@code Mapping<name>} of every named module, in order. Modules with no
     * table are skipped.
     */
    public synchronized void configPlugins(String... names) {
        mRoutes.clear();
        if (names == null) {
            return;
        }
        for (String name : names) {
            try {
                Object table = Class.forName(MAPPING_PREFIX + name).newInstance();
                if (table instanceof IRoute) {
                    mRoutes.add((IRoute) table);
                }
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ignored) {
                // the module has no route table
            }
        }
    }

    /**
     * @return the route registered under routeName by the first table that has it, or null
     */
    public synchronized RouteInfo findRoute(String routeName) {
        if (routeName == null) {
            return null;
        }
        for (IRoute route : mRoutes) {
            String descriptor = route.getRoute(routeName);
            if (descriptor != null && !descriptor.isEmpty()) {
                return parse(descriptor);
            }
        }
        return null;
    }

    private static RouteInfo parse(String descriptor) {
        RouteInfo info = new RouteInfo();
        Matcher matcher = FIELD_PATTERN.matcher(descriptor);
        String packageName = null;
        String simpleName = null;
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2).trim();
            if ("type".equals(key)) {
                info.type = value;
            } else if ("nameAlias".equals(key)) {
                info.nameAlias = value;
            } else if ("packageName".equals(key)) {
                packageName = value;
            } else if ("simpleName".equals(key)) {
                simpleName = value;
            }
        }
        if (simpleName == null) {
            return null;
        }
        info.className = packageName == null || packageName.isEmpty() ? simpleName : packageName + "." + simpleName;
        return info;
    }

    /**
     * One parsed route: its type (activity, fragment or class) and the class it names.
     */
    public static class RouteInfo {
        public static final String TYPE_ACTIVITY = "activity";
        public static final String TYPE_FRAGMENT = "fragment";
        public static final String TYPE_CLASS = "class";

        public String type;
        public String nameAlias;
        public String className;

        /**
         * @return the class of the route, or null when it cannot be loaded
         */
        public Class<?> loadClass() {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException | LinkageError e) {
                return null;
            }
        }
    }
}
