/*
 * Creates a Lock from group, owner, mode, space and per-dimension ranges; DefaultLockFactory
 * returns a SpaceLock.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.e1c.g5rt.appengine.core.lock.espi.LockMode;

import java.util.Map;
import java.util.UUID;

interface LockFactory {

	Lock create(UUID group, String owner, LockMode mode, String space, Map<String, LockRange> dimensions);

}
