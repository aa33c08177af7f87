// Stand-in for the host's module com.e1c.annotations.
package com.e1c.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the parameters of the annotated type's methods as non-null unless they say otherwise.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE, ElementType.PACKAGE })
public @interface ParametersAreNonnullByDefault {
}
