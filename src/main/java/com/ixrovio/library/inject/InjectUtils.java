package com.ixrovio.library.inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the injectors.
 */
final class InjectUtils {

    private InjectUtils() {
    }

    /**
     * The class of the target and its superclasses, topmost first, without the framework and JDK
     * classes, so subclass bindings are applied last and win.
     */
    static List<Class<?>> classChain(Class<?> cls) {
        List<Class<?>> chain = new ArrayList<>();
        while (cls != null && !isFrameworkClass(cls.getName())) {
            chain.add(0, cls);
            cls = cls.getSuperclass();
        }
        return chain;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("com.google.")
                || name.startsWith("com.facebook.") || name.startsWith("kotlin.");
    }
}
