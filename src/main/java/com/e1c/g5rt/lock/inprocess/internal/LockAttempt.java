/*
 * Outcome of one try to take locks: whether it was granted, whether to purge or log it, timing
 * logging, and its failure exception.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.e1c.g5rt.appengine.core.lock.espi.LockException;
import com.e1c.g5rt.appengine.core.lock.espi.LockMode;

import java.util.UUID;

interface LockAttempt {

	boolean isGranted();

	boolean shouldPurge();

	boolean shouldLog();

	void logAcquire(long elapsed, String owner, UUID group, LockMode mode, String description);

	LockException getFailure();

}
