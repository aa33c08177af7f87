/*
 * Tests the in-process lock manager by calling it the way the engine does. Zero-timeout acquires
 * check grants and conflicts at once. Waiter threads keep a request blocked with a ten-second
 * timeout while the test thread releases groups, interrupts the waiter or closes a cycle. Each
 * helper acquire uses a new random group, so a test can release only the groups whose UUIDs it
 * keeps.
 */
package com.e1c.g5rt.lock.inprocess;

import static com.e1c.g5rt.appengine.core.lock.espi.LockMode.EXCLUSIVE;
import static com.e1c.g5rt.appengine.core.lock.espi.LockMode.SHARED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.appengine.core.lock.espi.DeadlockException;
import com.e1c.g5rt.appengine.core.lock.espi.ILockManager;
import com.e1c.g5rt.appengine.core.lock.espi.LockMode;
import com.e1c.g5rt.appengine.core.lock.espi.LockSpec;
import com.e1c.g5rt.appengine.core.lock.espi.LockTimeoutException;
import com.e1c.g5rt.appengine.core.lock.espi.RangeSpec;
import com.e1c.g5rt.bytes.ByteString;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The jobs of the lock manager, called as the engine calls them: sessions' threads that acquire and release.
 */
class InProcessLockManagerTest {

	/**
	 * JUnit Jupiter creates a new test instance for each test method by default, so each test
	 * starts with an empty manager.
	 */
	private final ILockManager manager = InProcessLockManager.create();

	/**
	 * Builds a spec with the single dimension "Number"; a null begin or end leaves that side
	 * unbounded.
	 */
	private static LockSpec number(String space, Object begin, Object end) {
		return new LockSpec(space, Map.of("Number", new RangeSpec(begin, end)));
	}

	/**
	 * Timeout 0 makes a conflicting request fail at once instead of blocking the test thread.
	 */
	private static UUID acquire(ILockManager manager, String owner, LockMode mode, LockSpec... specs) {
		UUID group = UUID.randomUUID();
		manager.acquireLocks(owner, group, mode, List.of(specs), 0);
		return group;
	}

	private UUID acquire(String owner, LockMode mode, LockSpec... specs) {
		return acquire(manager, owner, mode, specs);
	}

	/**
	 * With a zero timeout, a conflict is expected to surface as LockTimeoutException.
	 */
	private void assertConflict(String owner, LockMode mode, LockSpec... specs) {
		assertThrows(LockTimeoutException.class, () -> acquire(owner, mode, specs));
	}

	/** A session's request that waits in its own thread. */
	private final class Waiter {
		/**
		 * Created before the thread starts, so the test can release the group of a request that is
		 * still waiting.
		 */
		final UUID group = UUID.randomUUID();
		final Thread thread;
		/**
		 * Written by the request thread and read by the test thread.
		 */
		volatile RuntimeException failure;
		volatile boolean interruptFlag;

		Waiter(String owner, LockSpec... specs) throws InterruptedException {
			thread = new Thread(() -> {
				try {
					manager.acquireLocks(owner, group, EXCLUSIVE, List.of(specs), 10);
				} catch (RuntimeException e) {
					failure = e;
					// Records whether the interrupt status is still set after the manager aborts;
					// the interrupt test asserts it is.
					interruptFlag = Thread.currentThread().isInterrupted();
				}
			});
			thread.start();
			long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
			// The constructor returns only once the thread sits in a timed wait inside
			// acquireLocks. It fails if the thread ends first, whether granted or refused, or if
			// five seconds pass.
			while (thread.getState() != Thread.State.TIMED_WAITING) {
				assertTrue(thread.isAlive() && System.nanoTime() < deadline, "the request does not wait");
				Thread.sleep(5);
			}
		}

		/**
		 * Returns null when the request was granted, otherwise the exception it ended with.
		 */
		RuntimeException finish() throws InterruptedException {
			thread.join(5000);
			assertFalse(thread.isAlive(), "the request still waits");
			return failure;
		}
	}

	@Test
	void acquireGrantsCompatibleLocksAndRefusesConflicts() {
		// A's shared 1..10 and B's shared 5..20 coexist. A's exclusive 1..3 is granted over A's
		// own shared lock, so an owner does not conflict with itself.
		acquire("A", SHARED, number("Docs", 1, 10));
		acquire("B", SHARED, number("Docs", 5, 20));
		assertConflict("C", EXCLUSIVE, number("Docs", 7, 8));
		acquire("C", EXCLUSIVE, number("Docs", 30, 40));
		acquire("A", EXCLUSIVE, number("Docs", 1, 3));
		acquire("C", EXCLUSIVE, number("Other", 1, 10));
	}

	@Test
	void conflictRulesOfRangesAndDimensions() {
		// 5..9 touches 1..5 only at 5, so ends are inclusive. A spec without Number conflicts on
		// Number, but one disjoint dimension is enough to avoid a conflict.
		acquire("A", EXCLUSIVE, number("Docs", 1, 5));
		assertConflict("B", SHARED, number("Docs", 5, 9));
		assertConflict("B", SHARED, number("Docs", null, 1));
		assertConflict("B", SHARED, number("Docs", 3, null));
		assertConflict("B", SHARED, new LockSpec("Docs", Map.of("Date", new RangeSpec(1, 2))));
		acquire("B", SHARED, new LockSpec("Docs", Map.of("Number", new RangeSpec(6, 9), "Date", new RangeSpec(1, 2))));
	}

	@Test
	void waitingRequestIsGrantedWhenTheHolderReleases() throws InterruptedException {
		// B's request overlaps A's lock only at 10. Releasing A's group frees Cars too, and B then
		// holds Docs 10..20 exclusively.
		UUID holder = acquire("A", EXCLUSIVE, number("Docs", 1, 10), number("Cars", 1, 1));
		Waiter waiter = new Waiter("B", number("Docs", 10, 20));
		manager.releaseLocks(Set.of(holder));
		assertNull(waiter.finish());
		acquire("C", EXCLUSIVE, number("Cars", 1, 1));
		assertConflict("C", SHARED, number("Docs", 15, 15));
		assertThrows(IllegalArgumentException.class, () -> manager.releaseLocks(null));
	}

	@Test
	void resumedRequestWaitsForTheNextConflict() throws InterruptedException {
		// After the first release B still conflicts with C's shared lock; it is granted only after
		// the second release.
		UUID first = acquire("A", SHARED, number("Docs", 1, 1));
		UUID second = acquire("C", SHARED, number("Docs", 1, 1));
		Waiter waiter = new Waiter("B", number("Docs", 1, 1));
		manager.releaseLocks(Set.of(first));
		manager.releaseLocks(Set.of(second));
		assertNull(waiter.finish());
	}

	@Test
	void requestOverSeveralSpacesIsAllOrNothing() {
		// B fails on Docs but keeps neither Cars nor Ships, because C gets both afterwards.
		acquire("A", EXCLUSIVE, number("Docs", 1, 1));
		assertConflict("B", EXCLUSIVE, number("Cars", 1, 1), number("Docs", 1, 1), number("Ships", 1, 1));
		acquire("C", EXCLUSIVE, number("Cars", 1, 1), number("Ships", 1, 1));
	}

	@Test
	void timeoutNamesTheConflictingOwner() {
		acquire("A", EXCLUSIVE, number("Docs", 1, 10));
		long start = System.nanoTime();
		// The one-second timeout is checked against elapsed time, and the message is expected to
		// name A as the conflicting owner.
		LockTimeoutException e = assertThrows(LockTimeoutException.class,
				() -> manager.acquireLocks("B", UUID.randomUUID(), SHARED, List.of(number("Docs", 2, 2)), 1));
		assertTrue(System.nanoTime() - start >= TimeUnit.SECONDS.toNanos(1), "the request did not wait its timeout");
		assertEquals("Истекло время ожидания блокировки. Конфликтующая блокировка: A.", e.getMessage());
	}

	@Test
	void expiredRequestLeavesNoFalseDeadlock() {
		// If B's expired request for Docs stayed recorded as waiting, A's request for Cars would
		// be seen as a cycle; a timeout is expected instead.
		acquire("A", EXCLUSIVE, number("Docs", 1, 1));
		acquire("B", EXCLUSIVE, number("Cars", 1, 1));
		assertConflict("B", EXCLUSIVE, number("Docs", 1, 1));
		assertConflict("A", EXCLUSIVE, number("Cars", 1, 1));
	}

	@Test
	void deadlockIsRefusedAndTheOtherOwnerGetsItsLock() throws InterruptedException {
		// B holds Cars and waits for A's Docs, so A asking for Cars would close the cycle. A gets
		// DeadlockException, and B's waiter is granted once A releases.
		UUID a = acquire("A", EXCLUSIVE, number("Docs", 1, 1));
		acquire("B", EXCLUSIVE, number("Cars", 1, 1));
		Waiter waiter = new Waiter("B", number("Docs", 1, 1));
		DeadlockException e = assertThrows(DeadlockException.class, () -> acquire("A", EXCLUSIVE, number("Cars", 1, 1)));
		assertTrue(e.getMessage().startsWith("Взаимная блокировка: (owner: A, "), e.getMessage());
		assertTrue(e.getMessage().contains("space: Cars { Number: 1 }) -> (owner: B, "), e.getMessage());
		manager.releaseLocks(Set.of(a));
		assertNull(waiter.finish());
	}

	@Test
	void deadlockThroughAThirdOwnerNamesTheWholeChain() throws InterruptedException {
		// The waits form the cycle A to B to C to A; the message must hold three links joined by "
		// -> ".
		acquire("A", EXCLUSIVE, number("Docs", 1, 1));
		UUID b = acquire("B", EXCLUSIVE, number("Cars", 1, 1));
		UUID c = acquire("C", EXCLUSIVE, number("Ships", 1, 1));
		Waiter aWaits = new Waiter("A", number("Cars", 1, 1));
		Waiter bWaits = new Waiter("B", number("Ships", 1, 1));
		DeadlockException e = assertThrows(DeadlockException.class, () -> acquire("C", EXCLUSIVE, number("Docs", 1, 1)));
		assertEquals(3, e.getMessage().split(" -> ").length, e.getMessage());
		manager.releaseLocks(Set.of(b, c));
		assertNull(bWaits.finish());
		manager.releaseLocks(Set.of(bWaits.group));
		assertNull(aWaits.finish());
	}

	@Test
	void releasingTheWaitingGroupOrInterruptingAborts() throws InterruptedException {
		// Releasing the group of a waiting request aborts that request with
		// AbortedLocksRequestException.
		acquire("A", EXCLUSIVE, number("Docs", 1, 1));
		Waiter aborted = new Waiter("B", number("Docs", 1, 1));
		manager.releaseLocks(Set.of(aborted.group));
		assertEquals("Ошибка при попытке установить блокировку.",
				assertInstanceOf(AbortedLocksRequestException.class, aborted.finish()).getMessage());

		// Interrupting a waiting thread also aborts the request, and the interrupt status stays
		// set.
		Waiter interrupted = new Waiter("C", number("Docs", 1, 1));
		interrupted.thread.interrupt();
		assertEquals("Ожидание блокировки было прервано.",
				assertInstanceOf(AbortedLocksRequestException.class, interrupted.finish()).getMessage());
		assertTrue(interrupted.interruptFlag);
	}

	@Test
	void secondaryManagerLocksWholeSpaces() {
		// The secondary manager refuses B on Docs 20..30 although that range is disjoint from A's
		// 1..10, yet lets A add its own shared lock on the same space.
		ILockManager secondary = InProcessLockManager.createSecondary();
		acquire(secondary, "A", EXCLUSIVE, number("Docs", 1, 10));
		assertThrows(LockTimeoutException.class, () -> acquire(secondary, "B", SHARED, number("Docs", 20, 30)));
		acquire(secondary, "B", SHARED, number("Cars", 20, 30));
		acquire(secondary, "A", SHARED, number("Docs", 20, 30));
	}

	@Test
	void deadlockMessageShowsByteStringsInHexAndUnboundedEnds() throws InterruptedException {
		// The message is expected to show ByteString keys in hex and null ends as min or max. Both
		// ends null appear as all, and equal ends as a single value.
		ByteString key = new ByteString(new byte[] { 0x0a, (byte) 0xff });
		acquire("A", EXCLUSIVE, number("Docs", key, null));
		acquire("B", EXCLUSIVE, number("Cars", null, key));
		Waiter waiter = new Waiter("B", number("Docs", key, key));
		DeadlockException e = assertThrows(DeadlockException.class, () -> acquire("A", EXCLUSIVE, number("Cars", null, null)));
		assertTrue(e.getMessage().contains("space: Cars { Number: all }):(owner: B, "), e.getMessage());
		assertTrue(e.getMessage().contains("space: Cars { Number: [min, 0aff] }) -> (owner: B, "), e.getMessage());
		assertTrue(e.getMessage().contains("space: Docs { Number: 0aff }):(owner: A, "), e.getMessage());
		assertTrue(e.getMessage().endsWith("space: Docs { Number: [0aff, max] })."), e.getMessage());
		// Interrupting ends the waiter thread so it does not outlive the test.
		waiter.thread.interrupt();
		waiter.finish();
	}

}
