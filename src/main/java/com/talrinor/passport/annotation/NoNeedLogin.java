/*
 * Marks a controller method as exempt from the login check; runtime retention lets code read it
 * reflectively.
 */
package com.talrinor.passport.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 不需要验证是否登录
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NoNeedLogin
{
    String value() default "";
}
