package com.ixrovio.library.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the layout resource a page (activity or fragment) inflates, and whether the page gets
 * the common top bar.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    /**
     * Layout resource name, e.g. "activity_chat".
     */
    String layout();

    /**
     * Whether the page is wrapped with the common top bar.
     */
    boolean hasToolBar() default true;
}
