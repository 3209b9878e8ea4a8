package com.ixrovio.library.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fills an int field with the id of the resource named after the field in snake case
 * ({@code dialogRateUs} -> {@code R.layout.dialog_rate_us}), see {@link RInject}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindRes {
    /**
     * Resource type, e.g. "layout" or "drawable".
     */
    String type() default "layout";
}
