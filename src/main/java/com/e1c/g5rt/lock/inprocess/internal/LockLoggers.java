/*
 * Holds the named SLF4J loggers of the lock service, so each kind of lock event can be enabled or
 * filtered separately by logger name.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class LockLoggers {

	public static final Logger requestLog = LoggerFactory.getLogger("LockService.LocksRequest");
	public static final Logger locksLog = LoggerFactory.getLogger("LockService.Locks");

	public static final Logger conflictsLog = LoggerFactory.getLogger("LockService.Conflicts");
	public static final Logger timeoutLog = LoggerFactory.getLogger("LockService.Timeout");
	public static final Logger deadlockLog = LoggerFactory.getLogger("LockService.Deadlock");
	public static final Logger abortLog = LoggerFactory.getLogger("LockService.Abort");

	/**
	 * Private constructor: a holder of constants, never instantiated.
	 */
	private LockLoggers() {
	}

}
