package com.ixrovio.library.inject;

import android.content.Context;
import android.content.res.Resources;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills the {@link BindRes} int fields of an object (and of its superclasses) with resource ids
 * looked up by name in the app package. A resource that does not exist leaves the field as it is.
 */
public class RInject {

    private static RInject mInstance;

    public static RInject getInstance() {
        if (mInstance == null) {
            synchronized (RInject.class) {
                if (mInstance == null) {
                    mInstance = new RInject();
                }
            }
        }
        return mInstance;
    }

    private RInject() {
    }

    /**
     * Fills every {@code @BindRes int} field of the target.
     */
    public void inject(Object target) {
        if (target == null) {
            return;
        }
        Context context = BaseApp.getInstance();
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        for (Class<?> cls : InjectUtils.classChain(target.getClass())) {
            for (Field field : cls.getDeclaredFields()) {
                BindRes bindRes = field.getAnnotation(BindRes.class);
                if (bindRes == null || Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                String name = StringUtils.splitByUpperCase(field.getName());
                int id = resources.getIdentifier(name, bindRes.type(), packageName);
                if (id == 0) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.setInt(target, id);
                } catch (IllegalAccessException ignored) {
                    // not settable: left unbound
                }
            }
        }
    }
}
