package com.ixrovio.library.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a page that has no layout of its own and only says whether it has a top bar.
 * Inherited, so subclasses of such a page keep the setting.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindToolBar {
    boolean hasToolBar();
}
