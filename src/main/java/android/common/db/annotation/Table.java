/*
 * Runtime-visible type annotation giving a table name and an optional onCreated string, empty by
 * default.
 */
package android.common.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String name();

	String onCreated() default "";
}
