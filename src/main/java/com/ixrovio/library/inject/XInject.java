package com.ixrovio.library.inject;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Binds views by name: each {@link BindView} field gets the view of {@code root} whose id name
 * equals the field name, and each {@link OnClick} method becomes the click listener of the views
 * named in its ids. Fields and methods of superclasses are bound too. A missing id leaves the field
 * null and the click unbound.
 */
public class XInject {

    private static XInject mInstance;

    public static XInject getInstance() {
        if (mInstance == null) {
            synchronized (XInject.class) {
                if (mInstance == null) {
                    mInstance = new XInject();
                }
            }
        }
        return mInstance;
    }

    private XInject() {
    }

    /**
     * Binds the views and clicks of target against the view tree under root.
     */
    public void inject(final Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        Context context = root.getContext();
        for (Class<?> cls : InjectUtils.classChain(target.getClass())) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.getAnnotation(BindView.class) == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                View view = findView(context, root, field.getName());
                if (view == null || !field.getType().isInstance(view)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException ignored) {
                    // not settable: left unbound
                }
            }
            for (final Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (String idName : onClick.ids()) {
                    View view = findView(context, root, idName);
                    if (view == null) {
                        continue;
                    }
                    view.setOnClickListener(v -> invoke(method, target, v));
                }
            }
        }
    }

    private static View findView(Context context, View root, String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    private static void invoke(Method method, Object target, View v) {
        try {
            if (method.getParameterTypes().length == 0) {
                method.invoke(target);
            } else {
                method.invoke(target, v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
