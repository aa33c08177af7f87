// Stand-in for the host's module com.e1c.g5rt.utils.common.
package com.e1c.g5rt.utils.common;

/**
 * Checks of arguments.
 */
public final class G5Preconditions {

	/**
	 * Returns the argument, or throws {@link IllegalArgumentException} when it is {@code null}.
	 */
	public static <T> T checkArgumentNotNull(T reference) {
		if (reference == null) {
			throw new IllegalArgumentException("Argument is null");
		}
		return reference;
	}

	private G5Preconditions() {
	}

}
