// Stand-in for the host's module com.e1c.g5rt.appengine.core.lock.espi.
package com.e1c.g5rt.appengine.core.lock.espi;

/**
 * Lock mode: only two shared locks are compatible.
 */
public enum LockMode {

	SHARED,

	EXCLUSIVE;

	public boolean conflictsWith(LockMode other) {
		return this == EXCLUSIVE || other == EXCLUSIVE;
	}

}
