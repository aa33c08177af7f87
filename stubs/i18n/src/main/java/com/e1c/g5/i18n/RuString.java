// Stand-in for the host's module com.e1c.g5i18n.
package com.e1c.g5.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Russian pattern of a message, in {@link java.text.MessageFormat} syntax.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RuString {

	String value();

}
