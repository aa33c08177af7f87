/*
 * Grants lock requests in-process, keeping the granted locks per space and tracking waiting
 * requests in a wait graph that detects deadlocks. acquire goes through tryLock, which handles
 * every space of a request as one step. Each SpaceLocks first stages its locks; then either all
 * spaces commit and are indexed by group, or all spaces staged so far roll back. On a conflict the
 * graph is searched from that conflict: a path means an immediate deadlock outcome, and no path
 * means a WaitingLockHandle is registered. releaseLocks frees whole groups and then retries the
 * requests that the graph resumes. Every method synchronizes on the manager, which guards the maps
 * and the graph.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import static com.e1c.g5rt.lock.inprocess.internal.LockLoggers.conflictsLog;

import com.e1c.annotations.Nullable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.jcip.annotations.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class LockManager {
    private static final Logger logger = LoggerFactory.getLogger(LockManager.class);

    /**
     * Shared by every request that is granted without waiting.
     */
    private static final ConstantLockSource ACQUIRED = new ConstantLockSource(LockOutcomes.acquired());

    @GuardedBy("this")
    private final Map<String, SpaceLocks> spaces = new HashMap<>();

    @GuardedBy("this")
    private final Map<UUID, Collection<SpaceLocks>> groupIndex = new HashMap<>();

    @GuardedBy("this")
    private final LockGraph waitGraph = new LockGraph();

    public synchronized LockSource acquire(
            ImmutableMap<String, ImmutableList<Lock>> spaceLockEntries) {
        LockConflict lockConflict = tryLock(spaceLockEntries);
        if (lockConflict == null) {
            return ACQUIRED;
        }
        // A non-empty path from the conflict is reported as a deadlock straight away, instead of
        // being queued to wait.
        ImmutableList<LockConflict> deadlockChain = waitGraph.findPath(lockConflict);
        if (!deadlockChain.isEmpty()) {
            return new ConstantLockSource(LockOutcomes.deadlock(lockConflict, deadlockChain));
        }

        // The handle keeps the full request so resolve can retry it later. The caller then waits
        // on it through attemptFor.
        WaitingLockHandle lockHandle = new WaitingLockHandle(spaceLockEntries, lockConflict);
        waitGraph.addConflict(lockHandle, lockConflict);
        return lockHandle;
    }

    public synchronized void releaseLocks(Set<UUID> lockGroups) {
        logger.trace("Release locks groups: {}", lockGroups);
        for (UUID group : lockGroups) {
            // The group is removed rather than read, so a group that was already released, or
            // never held locks, is simply skipped.
            Collection<SpaceLocks> locks = groupIndex.remove(group);
            if (locks == null) {
                continue;
            }
            for (SpaceLocks l : locks) {
                l.release(group);
                if (l.isFree()) {
                    spaces.remove(l.getSpace());
                }
            }
        }
        // Waiters are resolved only after every listed group is released, so retried requests see
        // all the freed spaces.
        resolve(lockGroups);
    }

    public synchronized void resolveExpired() {
        // No groups are passed, so nothing is released here; the result is used only to log the
        // expired requests.
        ResolvedRequests resolved = waitGraph.resolveOrRelease(Collections.emptySet());
        if (!resolved.getExpired().isEmpty()) {
            logger.trace("Resolve expired requests: {}", resolved.getExpired());
        }
    }

    private synchronized void resolve(Set<UUID> groups) {
        ResolvedRequests resolved = waitGraph.resolveOrRelease(groups);
        if (!resolved.getResumed().isEmpty()) {
            logger.trace("Resolve resumed requests: {}", resolved.getResumed());
        }
        if (!resolved.getAborted().isEmpty()) {
            logger.trace("Resolve aborted requests: {}", resolved.getAborted());
        }
        if (!resolved.getExpired().isEmpty()) {
            logger.trace("Resolve expired requests: {}", resolved.getExpired());
        }

        // Each resumed request is retried from scratch. On a new conflict, its handle stores that
        // conflict so a later timeout names the current holder. The request then either fails as a
        // deadlock or goes back into the graph to wait again.
        for (WaitingLockHandle req : resolved.getResumed()) {
            LockConflict conflict = tryLock(req.getRequests());
            if (conflict == null) {
                req.complete(LockOutcomes.acquired());
                continue;
            }
            req.setConflict(conflict);
            ImmutableList<LockConflict> path = waitGraph.findPath(conflict);
            if (!path.isEmpty()) {
                req.complete(LockOutcomes.deadlock(conflict, path));
            } else {
                waitGraph.addConflict(req, conflict);
            }
        }
        for (WaitingLockHandle handle : resolved.getAborted()) {
            // Completing the handle wakes its waiter with an aborted outcome.
            handle.complete(LockOutcomes.aborted());
        }
    }

    @Nullable
    private synchronized LockConflict tryLock(
            ImmutableMap<String, ImmutableList<Lock>> spaceLockEntries) {
        // Returns null when every space accepted its locks. Otherwise it returns the first
        // conflict and leaves nothing staged in any space.
        LockConflict lockConflict = null;
        List<SpaceLocks> updatedLocks = new ArrayList<>(spaceLockEntries.size());
        for (Map.Entry<String, ImmutableList<Lock>> spaceReq : spaceLockEntries.entrySet()) {
            String space = spaceReq.getKey();
            SpaceLocks spaceLocks = spaces.get(space);
            // Spaces are created on demand. An empty space has no granted locks, so it can never
            // report a conflict.
            if (spaceLocks == null) {
                spaceLocks = new SpaceLocks(space);
                spaces.put(space, spaceLocks);
            }
            // prepare only stages the locks. A space that reports a conflict has already cleared
            // its own staged locks, so only the earlier spaces in updatedLocks need a rollback.
            lockConflict = spaceLocks.prepare(spaceReq.getValue());
            if (lockConflict == null) {
                updatedLocks.add(spaceLocks);
            } else {
                if (conflictsLog.isInfoEnabled()) {
                    conflictsLog
                            .info("Lock conflict was detected. Requested lock: {}. Conflict lock: {}.",
                                    lockConflict.getFirstSide().describe(),
                                    lockConflict.getSecondSide().describe());
                }
                // The remaining spaces are not even staged after the first conflict.
                break;
            }
        }
        if (lockConflict == null) {
            indexGroups(updatedLocks);
        } else {
            rollbackSpaces(updatedLocks);
        }
        return lockConflict;
    }

    private synchronized void indexGroups(Collection<SpaceLocks> updatedSpaces) {
        // Commits each space and records it under every group that got locks there. The set keeps
        // a space listed once per group, even after repeated commits.
        for (SpaceLocks l : updatedSpaces) {
            for (UUID group : l.commitPrepared()) {
                Collection<SpaceLocks> locks = groupIndex.get(group);
                if (locks == null) {
                    locks = new HashSet<>();
                    groupIndex.put(group, locks);
                }
                locks.add(l);
            }
        }
    }

    private synchronized void rollbackSpaces(Collection<SpaceLocks> updatedSpaces) {
        for (SpaceLocks l : updatedSpaces) {
            // A space created for this request has nothing granted after rollback, so it is
            // removed again here.
            l.rollbackPrepared();
            if (l.isFree()) {
                spaces.remove(l.getSpace());
            }
        }
    }
}
