/*
 * Turns lock requests into per-space lists of locks, waits on a shared table for a grant, and
 * releases by group. acquireLocks converts each LockSpec through the factory chosen at
 * construction, groups the results by space, asks the table for an attempt bounded by the timeout,
 * then logs, purges expired waiters and throws the attempt's failure if it was not granted.
 * releaseLocks hands the group set to the same table that this instance owns.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.e1c.g5rt.appengine.core.lock.espi.LockMode;
import com.e1c.g5rt.appengine.core.lock.espi.LockSpec;
import com.e1c.g5rt.appengine.core.lock.espi.RangeSpec;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Базовая реализация сервиса управления блокировками.
 */
public final class LockCore {

	public static LockCore createDefault() {
		return new LockCore(new DefaultLockFactory());
	}

	public static LockCore createAlternate() {
		return new LockCore(new LockEntryFactoryImpl());
	}

	private final LockFactory factory;
	private final LockManager table = new LockManager();

	LockCore(LockFactory factory) {
		this.factory = factory;
	}

	public void acquireLocks(String ownerState, UUID lockGroup, LockMode lockMode, Collection<LockSpec> aLocks, long timeout) {
		long start = System.currentTimeMillis();
		ImmutableMap<String, ImmutableList<Lock>> locks = buildLockMap(ownerState, lockGroup, lockMode, aLocks);
		// Built at most once: the info log fills it, and the outcome log reuses it, building it
		// only if it is still null.
		String description = null;
		if (LockLoggers.requestLog.isInfoEnabled()) {
			description = describeLocks(locks);
			LockLoggers.requestLog.info("Acquire locks. Owner: {}. Group: {}. Mode: {}. Timeout: {} s. Spaces: {}.",
					ownerState, lockGroup, lockMode, timeout, description);
		}

		LockAttempt outcome = table.acquire(locks).attemptFor(timeout);
		long elapsed = System.currentTimeMillis() - start;
		// Logging and purging run before the grant check, so a refused request is still logged and
		// still triggers cleanup of expired waiters before its failure is thrown.
		if (outcome.shouldLog()) {
			if (description == null) {
				description = describeLocks(locks);
			}
			outcome.logAcquire(elapsed, ownerState, lockGroup, lockMode, description);
		}
		if (outcome.shouldPurge()) {
			table.resolveExpired();
		}

		if (!outcome.isGranted()) {
			throw outcome.getFailure();
		}
	}

	private static String describeLocks(ImmutableMap<String, ImmutableList<Lock>> locks) {
		return StreamSupport.stream(locks.values())
				.flatMap(ls -> StreamSupport.stream(ls))
				.map(Lock::describeDimensions)
				.collect(Collectors.joining(", "));
	}

	public void releaseLocks(Set<UUID> aLockGroups) {
		table.releaseLocks(aLockGroups);
		if (LockLoggers.locksLog.isInfoEnabled()) {
			LockLoggers.locksLog.info("Released lock groups: {}", Joiner.on(", ").join(aLockGroups));
		}
	}

	private ImmutableMap<String, ImmutableList<Lock>> buildLockMap(String ownerState, UUID lockGroup, LockMode lockMode, Collection<LockSpec> aLocks) {
		Map<String, ImmutableList.Builder<Lock>> groups = new HashMap<>();
		for (LockSpec spec : aLocks) {
			Lock lock = createLock(ownerState, lockGroup, lockMode, spec);

			String space = lock.getSpace();

			ImmutableList.Builder<Lock> group = groups.get(space);
			if (group == null) {
				group = ImmutableList.<Lock> builder();
				groups.put(space, group);
			}
			group.add(lock);
		}

		// transformValues is a lazy view, so copying it into an ImmutableMap calls build once per
		// space. An empty request yields an empty map; locks keep their request order inside each
		// space, while the order of spaces follows the HashMap.
		return ImmutableMap.copyOf(Maps.transformValues(groups, ImmutableList.Builder::build));
	}

	private Lock createLock(String ownerState, UUID lockGroup, LockMode lockMode, LockSpec spec) {
		// The range map is a lazy view, so toRange runs each time the factory reads an entry
		// rather than once here.
		return factory.create(lockGroup, ownerState, lockMode, spec.getSpace(),
				Maps.transformValues(spec.getRangeSpecMap(), this::toRange));
	}

	private LockRange toRange(RangeSpec range) {
		Object begin = range.getBegin();
		Object end = range.getEnd();
		// A null bound means unbounded on that side: begin 5 with end null gives [5, MAX], and
		// both null gives [MIN, MAX], covering every value.
		RangeBound from = begin != null ? new RangeBound(begin) : RangeBound.MIN;
		RangeBound to = end != null ? new RangeBound(end) : RangeBound.MAX;
		return LockRange.of(from, to);
	}

}
