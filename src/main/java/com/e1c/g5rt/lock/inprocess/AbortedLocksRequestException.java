/*
 * Signals that waiting for locks was stopped; both constructors pass the message and optional
 * cause straight to LockException.
 */
package com.e1c.g5rt.lock.inprocess;

import com.e1c.g5rt.appengine.core.lock.espi.LockException;

/**
 * Исключение из-за которого прекратилось ожидание блокировок.
 */
public class AbortedLocksRequestException extends LockException {

	public AbortedLocksRequestException(String message) {
		super(message);
	}

	public AbortedLocksRequestException(String message, Throwable cause) {
		super(message, cause);
	}

}
