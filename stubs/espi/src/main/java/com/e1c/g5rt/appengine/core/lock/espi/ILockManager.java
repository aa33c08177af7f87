// Stand-in for the host's module com.e1c.g5rt.appengine.core.lock.espi.
package com.e1c.g5rt.appengine.core.lock.espi;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

/**
 * The engine's lock service.
 */
public interface ILockManager {

	/**
	 * Acquires the locks for the owner in the group, waiting for them up to {@code timeout} seconds.
	 */
	void acquireLocks(String ownerState, UUID lockGroup, LockMode lockMode, Collection<LockSpec> aLocks, long timeout);

	/**
	 * Releases every lock of the groups.
	 */
	void releaseLocks(Set<UUID> aLockGroups);

}
