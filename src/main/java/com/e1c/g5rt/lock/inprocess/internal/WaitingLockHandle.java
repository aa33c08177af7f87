/*
 * Lets a request that hit a conflict wait until LockManager settles it. attemptFor blocks on a
 * condition until complete stores an outcome, the timeout in seconds runs out, or the thread is
 * interrupted. The outcome is set only once, from null, so whichever of these happens first wins
 * and the others are ignored. setConflict keeps the latest blocking conflict, which the timeout
 * outcome then reports. The timedOut and interrupted flags record which local path produced the
 * outcome.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

final class WaitingLockHandle implements LockSource {

    private final ImmutableMap<String, ImmutableList<Lock>> requests;

    private final ReentrantLock monitor = new ReentrantLock();

    private final Condition condition = monitor.newCondition();

    private final AtomicBoolean timedOut = new AtomicBoolean(false);

    private final AtomicBoolean interrupted = new AtomicBoolean(false);

    /**
     * This is atomic because resolve replaces the conflict while the waiter may read it for its
     * timeout outcome.
     */
    private final AtomicReference<LockConflict> conflict;

    private final AtomicReference<LockAttempt> outcome = new AtomicReference<>(null);

    WaitingLockHandle(ImmutableMap<String, ImmutableList<Lock>> locks, LockConflict conflict) {
        this.requests = locks;
        this.conflict = new AtomicReference<>(conflict);
    }

    public ImmutableMap<String, ImmutableList<Lock>> getRequests() {
        return requests;
    }

    public boolean isTimedOut() {
        return timedOut.get();
    }

    public boolean isInterrupted() {
        return interrupted.get();
    }

    @Override
    public LockAttempt attemptFor(long timeout) {
        try {
            monitor.lockInterruptibly();

            // The timeout is given in seconds, so 2 becomes 2,000,000,000 ns. With a timeout of 0
            // or less, the request times out at once unless an outcome already exists.
            long timeLeftNanos = TimeUnit.SECONDS.toNanos(timeout);
            //spurious wake ups
            while (outcome.get() == null) {
                if (timeLeftNanos <= 0) {
                    //timeout is expired
                    outcome.compareAndSet(null, LockOutcomes.timeout(conflict.get()));
                    timedOut.set(true);
                    break;
                }
                //From Condition specs: to prevent wait extension, remaining nanos should be handled
                // by caller
                timeLeftNanos = condition.awaitNanos(timeLeftNanos);
            }
        } catch (InterruptedException e) {
            // The thread's interrupt status is restored for the caller. The interrupt can arrive
            // either in lockInterruptibly or while waiting.
            Thread.currentThread().interrupt();
            outcome.compareAndSet(null, LockOutcomes.interrupted());
            interrupted.set(true);
        } finally {
            // lockInterruptibly may throw before the lock is taken, so the monitor is released
            // only if it is held.
            if (monitor.isHeldByCurrentThread()) {
                monitor.unlock();
            }
        }
        // The result is non-null on every return path: the loop exits only once an outcome exists,
        // and the interrupt path sets one.
        return outcome.get();
    }

    public void setConflict(LockConflict conflict) {
        this.conflict.set(conflict);
    }

    /**
     * A completion that comes before the waiter arrives is not lost, because attemptFor checks the
     * outcome before it waits. Only the first completion counts.
     */
    public void complete(LockAttempt outcome) {
        monitor.lock();
        try {
            this.outcome.compareAndSet(null, outcome);
            // Only one thread waits on a handle, so a single signal is enough to wake it.
            condition.signal();
        } finally {
            monitor.unlock();
        }
    }
}
