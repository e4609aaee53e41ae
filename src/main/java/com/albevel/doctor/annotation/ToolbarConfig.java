package com.albevel.doctor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ToolbarConfig {
    /**
     * true:show the left back arrow button
     */
    boolean showBackButton() default true;

    /**
     * true:customise the back arrow button behaviour yourself
     */
    boolean customBackClick() default false;

    /**
     * -1:indicates there is no title
     */
    int titleRes() default -1;

    /**
     * -1:indicates don't show the text on the right
     */
    int rightTextRes() default -1;

    /**
     * -1:indicates don't show the icon on the right
     */
    int rightIconRes() default -1;

}
