// Stand-in for the host's module com.e1c.g5rt.appengine.core.lock.espi.
package com.e1c.g5rt.appengine.core.lock.espi;

/**
 * A lock could not be acquired.
 */
public class LockException extends RuntimeException {

	public LockException(String message) {
		super(message);
	}

	public LockException(String message, Throwable cause) {
		super(message, cause);
	}

}
