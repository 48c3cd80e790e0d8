/*
 * Stand-in for kr.co.namee:permissiongen (kr.co.namee.permissiongen.PermissionFail), which no Maven
 * registry here serves. Marks the method PermissionGen calls when the permissions asked for with
 * this request code are not all granted.
 */
package kr.co.namee.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionFail {
    int requestCode();
}
