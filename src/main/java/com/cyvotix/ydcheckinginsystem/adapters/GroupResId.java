/*
 * This is required on each concrete expandable adapter, next to @ChildResId; its value is the
 * group row's layout resource id.
 */
package com.cyvotix.ydcheckinginsystem.adapters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 分组行的布局id，由BaseExpandableListViewAdapter通过反射读取
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface GroupResId {
    int value();
}
