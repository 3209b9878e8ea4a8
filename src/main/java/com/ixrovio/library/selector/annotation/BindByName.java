package com.ixrovio.library.selector.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the data file (in assets) a SelectorBase subclass is filled from.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindByName {
    /** File name in assets, e.g. "gender.mustache". */
    String dataPath();

    /**
     * True when the values shown come from string resources named "m_" + file base name + "_" +
     * key (e.g. m_education_4), so they follow the app's language; the file's value is the
     * fallback.
     */
    boolean isMultiLanguage() default false;
}
