package com.albevel.doctor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only public no-argument methods are invoked. The default -1 matches request code -1.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface PermissionResult {
    int requestCode() default -1; //requestCode == -1 means no request code is set in the annotation
}
