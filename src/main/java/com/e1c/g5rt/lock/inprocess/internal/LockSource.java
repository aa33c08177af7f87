package com.e1c.g5rt.lock.inprocess.internal;

interface LockSource {

	/**
	 * Returns a lock attempt for the given timeout.
	 * @param timeout
	 * 		timeout for possible wait
	 * 
	 * @return the lock attempt
	 */
	LockAttempt attemptFor(long timeout);

}
