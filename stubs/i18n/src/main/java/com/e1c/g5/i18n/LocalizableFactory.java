// Stand-in for the host's module com.e1c.g5i18n.
package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/**
 * Implements {@link Localizable} interfaces of messages.
 */
public final class LocalizableFactory {

	/**
	 * Returns an implementation of the interface whose every method returns
	 * its {@link RuString} pattern formatted with the call's arguments.
	 */
	public static Object create(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> MessageFormat.format(method.getAnnotation(RuString.class).value(), args));
	}

	private LocalizableFactory() {
	}

}
