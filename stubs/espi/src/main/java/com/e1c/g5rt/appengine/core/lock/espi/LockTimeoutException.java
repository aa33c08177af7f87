// Stand-in for the host's module com.e1c.g5rt.appengine.core.lock.espi.
package com.e1c.g5rt.appengine.core.lock.espi;

/**
 * The lock was still in conflict when its timeout ran out.
 */
public class LockTimeoutException extends LockException {

	public LockTimeoutException(String message, String conflictingOwner) {
		super(message);
	}

}
