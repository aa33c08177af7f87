// Stand-in for the host's module com.e1c.g5rt.appengine.core.lock.espi.
package com.e1c.g5rt.appengine.core.lock.espi;

/**
 * The lock would close a cycle of waiting owners.
 */
public class DeadlockException extends LockException {

	public DeadlockException(String message, String conflictingOwner) {
		super(message);
	}

}
