/*
 * Marks a field or method whose value is written into the view viewId, with optional HTML,
 * date-pattern and format options.
 */
package com.briveto.net.fastdevelop.instantadapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface InstantText {

	int viewId();

	boolean isHtml() default false;

	String datePattern() default "";

	int datePatternResId() default 0;

	String formatString() default "";

	int formatStringResId() default 0;
}
