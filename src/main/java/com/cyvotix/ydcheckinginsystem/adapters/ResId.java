/*
 * Required on each concrete BaseListViewAdapter subclass; runtime retention keeps it readable
 * through getAnnotation.
 */
package com.cyvotix.ydcheckinginsystem.adapters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 列表行的布局id，由BaseListViewAdapter通过反射读取
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResId {
    int value();
}
