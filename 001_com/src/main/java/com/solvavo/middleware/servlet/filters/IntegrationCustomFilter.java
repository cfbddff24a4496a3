package com.solvavo.middleware.servlet.filters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a filter the composite filter runs, in ascending order, for the named servlets or the
 * URL patterns.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IntegrationCustomFilter {

    int filterOrder();

    String[] servletNames() default {};

    String[] urlPatterns() default {};

    boolean defaultFilter() default false;
}
