/*
 * Default lock factory: each create call builds a new SpaceLock from the given group, owner, mode,
 * space and dimension ranges.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.e1c.g5rt.appengine.core.lock.espi.LockMode;

import java.util.Map;
import java.util.UUID;

final class DefaultLockFactory implements LockFactory {

	@Override
	public Lock create(UUID group, String owner, LockMode mode, String space, Map<String, LockRange> dimensions) {
		return new SpaceLock(group, owner, mode, space, dimensions);
	}

}
