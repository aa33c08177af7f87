package com.e1c.g5rt.lock.inprocess;

import com.e1c.g5rt.appengine.core.lock.espi.ILockManager;
import com.e1c.g5rt.appengine.core.lock.espi.LockMode;
import com.e1c.g5rt.appengine.core.lock.espi.LockSpec;
import com.e1c.g5rt.lock.inprocess.internal.LockCore;
import com.e1c.g5rt.utils.common.G5Preconditions;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

/**
 * Сервис управления блокировками, работающий внутри процесса.
 */
public final class InProcessLockManager implements ILockManager {

	/**
	 * Each manager gets its own LockCore, so locks held through one manager never conflict with
	 * locks held in another.
	 */
	public static ILockManager create() {
		return new InProcessLockManager(LockCore.createDefault());
	}

	/**
	 * Same as create, but the core is built with the alternate lock factory.
	 */
	public static ILockManager createSecondary() {
		return new InProcessLockManager(LockCore.createAlternate());
	}

	private final LockCore core;

	private InProcessLockManager(LockCore core) {
		this.core = core;
	}

	/**
	 * Осуществляет блокировки с указанными параметрами.
	 * 
	 * @param ownerState
	 *            владелец блокировок.
	 * @param lockGroup
	 *            группа блокировок.
	 * @param lockMode
	 *            режим блокировки. { @see LockMode }.
	 * @param aLocks
	 *            Блокировки которые требуется выполнить.
	 * @param timeout
	 *            таймаут ожидания установки блокировки. Указывается в секундах.
	 */
	@Override
	public void acquireLocks(String ownerState, UUID lockGroup, LockMode lockMode, Collection<LockSpec> aLocks, long timeout) {
		core.acquireLocks(ownerState, lockGroup, lockMode, aLocks, timeout);
	}

	/**
	 * Освобождает указанные группы блокировок.
	 * 
	 * @param aLockGroups
	 *            группа снимаемых блокировок.
	 */
	@Override
	public void releaseLocks(Set<UUID> aLockGroups) {
		// A null set is rejected here, before the core releases or logs anything.
		G5Preconditions.checkArgumentNotNull(aLockGroups);
		core.releaseLocks(aLockGroups);
	}

}
