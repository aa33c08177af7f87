/*
 * Builds the outcome of a lock request. Each outcome carries whether it was granted, the exception
 * to raise on failure, a shouldPurge flag (false only on success) and its own log message. Success
 * is one shared instance. Each failure kind (deadlock, timeout, abort, interrupt) is a new object,
 * and deadlock and timeout keep the conflict data they report. LockManager and WaitingLockHandle
 * create outcomes through the static factories and hand them out as LockAttempt.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import static com.e1c.g5rt.lock.inprocess.internal.LockLoggers.abortLog;
import static com.e1c.g5rt.lock.inprocess.internal.LockLoggers.deadlockLog;
import static com.e1c.g5rt.lock.inprocess.internal.LockLoggers.locksLog;
import static com.e1c.g5rt.lock.inprocess.internal.LockLoggers.timeoutLog;

import com.e1c.g5rt.appengine.core.lock.espi.DeadlockException;
import com.e1c.g5rt.appengine.core.lock.espi.LockException;
import com.e1c.g5rt.appengine.core.lock.espi.LockMode;
import com.e1c.g5rt.appengine.core.lock.espi.LockTimeoutException;
import com.e1c.g5rt.lock.inprocess.AbortedLocksRequestException;
import com.e1c.g5rt.utils.dump.ThreadDumpUtil;
import com.google.common.collect.ImmutableList;

import java.util.UUID;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

final class LockOutcomes {

    private LockOutcomes() {
    }

    public static LockAttempt acquired() {
        return AcquiredOutcome.INSTANCE;
    }

    public static LockAttempt deadlock(LockConflict conflict, ImmutableList<LockConflict> chain) {
        return new DeadlockOutcome(conflict, chain);
    }

    public static LockAttempt timeout(LockConflict conflict) {
        return new TimeoutOutcome(conflict);
    }

    public static LockAttempt aborted() {
        return new AbortedOutcome();
    }

    public static LockAttempt interrupted() {
        return new InterruptedOutcome();
    }

    /**
     * Stateless, so the single INSTANCE serves every granted request.
     */
    private static final class AcquiredOutcome implements LockAttempt {
        private static final AcquiredOutcome INSTANCE = new AcquiredOutcome();

        @Override
        public boolean isGranted() {
            return true;
        }

        @Override
        public LockException getFailure() {
            // A granted outcome has no failure, so callers must check isGranted before asking for
            // one.
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean shouldPurge() {
            return false;
        }

        @Override
        public boolean shouldLog() {
            // shouldLog follows the logger's info level, so callers can skip gathering the log
            // arguments when the line would be dropped.
            return locksLog.isInfoEnabled();
        }

        @Override
        public void logAcquire(long ms, String id, UUID group, LockMode mode, String spaces) {
            // ms is the time the request took to be granted, as passed in by the caller.
            locksLog.info(
                    "Lock was acquired. Time to lock: {} ms. Owner: {}. Group: {}. Mode: {}. Spaces: {}.",
                    ms, id, group, mode, spaces);
        }
    }

    /**
     * Shared by all four failure kinds: they are never granted and always ask for purge.
     * Subclasses supply only the exception and the log line.
     */
    private static abstract class FailedOutcome implements LockAttempt {
        @Override
        public boolean isGranted() {
            return false;
        }

        @Override
        public boolean shouldPurge() {
            return true;
        }
    }

    private static final class DeadlockOutcome extends FailedOutcome {
        private final LockConflict conflict;

        private final String chain;

        private DeadlockOutcome(LockConflict conflict, ImmutableList<LockConflict> chain) {
            this.conflict = conflict;
            // The text is built once, at creation. The chain is reversed, and each conflict is
            // written as "(first):(second)" and joined with " -> ". For a list [c1, c2], c2 is
            // printed first.
            this.chain = StreamSupport.stream(chain.reverse())
                    .map(x -> "(" + x.getFirstSide().describe() + "):(" + x.getSecondSide()
                            .describe() + ")").collect(Collectors.joining(" -> "));
        }

        @Override
        public LockException getFailure() {
            // The second side is the already-granted lock that blocked the request, so its owner
            // is the one named in the exception.
            return new DeadlockException(
                    IMessageList.Messages.deadlock_exception(chain),
                    conflict.getSecondSide().getOwner());
        }

        @Override
        public boolean shouldLog() {
            return deadlockLog.isInfoEnabled();
        }

        @Override
        public void logAcquire(long ms, String id, UUID group, LockMode mode, String spaces) {
            // Only the chain is logged; the timing and request arguments are ignored.
            deadlockLog.info("Deadlock was detected. Deadlock chain: {}.", chain);
        }
    }

    private static final class TimeoutOutcome extends FailedOutcome {
        private final LockConflict conflict;

        private TimeoutOutcome(LockConflict conflict) {
            this.conflict = conflict;
        }

        @Override
        public LockException getFailure() {
            // The second side is the granted lock that blocked the request. Its owner is named in
            // both the message and the exception.
            Lock second = conflict.getSecondSide();
            return new LockTimeoutException(
                    IMessageList.Messages.lock_timeout_exception(second.getOwner()), second.getOwner());
        }

        @Override
        public boolean shouldLog() {
            return timeoutLog.isInfoEnabled();
        }

        @Override
        public void logAcquire(long ms, String id, UUID group, LockMode mode, String spaces) {
            // A full thread dump is written only when debug is enabled, before the info line.
            if (timeoutLog.isDebugEnabled()) {
                timeoutLog.debug(ThreadDumpUtil.threadDump());
            }
            if (timeoutLog.isInfoEnabled()) {
                timeoutLog
                        .info("Lock timeout has expired ({} ms). Owner: {}. Group: {}. Mode: {}. "
                                        + "Spaces: {}. Conflict lock: {}.", ms, id, group, mode, spaces,
                                conflict.getSecondSide().describe());
            }
        }
    }

    private static final class AbortedOutcome extends FailedOutcome {
        private AbortedOutcome() {
        }

        @Override
        public LockException getFailure() {
            // Abort and interrupt both raise the same exception type; only their messages differ.
            return new AbortedLocksRequestException(IMessageList.Messages.lock_aborted_exception());
        }

        @Override
        public boolean shouldLog() {
            return abortLog.isInfoEnabled();
        }

        @Override
        public void logAcquire(long ms, String id, UUID group, LockMode mode, String spaces) {
            // An abort happens when the wait graph returns the handle as aborted and LockManager
            // completes it.
            abortLog.info(
                    "Failed to acquire the locks. Lock group was released. Owner: {}. Group: {}. Spaces: {}.",
                    id, group, spaces);
        }
    }

    private static final class InterruptedOutcome extends FailedOutcome {
        private InterruptedOutcome() {
        }

        @Override
        public LockException getFailure() {
            // Set when the waiting thread was interrupted inside attemptFor.
            return new AbortedLocksRequestException(IMessageList.Messages.lock_interrupted_exception());
        }

        @Override
        public boolean shouldLog() {
            return abortLog.isInfoEnabled();
        }

        @Override
        public void logAcquire(long ms, String id, UUID group, LockMode mode, String spaces) {
            abortLog.info(
                    "Failed to acquire the locks. Lock waiting was interrupted. Owner: {}. Group: {}. Spaces: {}.",
                    id, group, spaces);
        }
    }
}
