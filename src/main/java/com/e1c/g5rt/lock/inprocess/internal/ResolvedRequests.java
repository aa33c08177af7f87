/*
 * Immutable result of one wait-graph resolution, split into three lists: requests to retry,
 * requests to abort, and requests whose wait expired. LockManager retries the resumed ones,
 * completes the aborted ones, and only logs the expired ones.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.google.common.collect.ImmutableList;

final class ResolvedRequests {

    private final ImmutableList<WaitingLockHandle> resumed;

    private final ImmutableList<WaitingLockHandle> aborted;

    private final ImmutableList<WaitingLockHandle> expired;

    public ResolvedRequests(ImmutableList<WaitingLockHandle> resumed,
            ImmutableList<WaitingLockHandle> aborted,
            ImmutableList<WaitingLockHandle> expired) {
        this.resumed = resumed;
        this.aborted = aborted;
        this.expired = expired;
    }

    public ImmutableList<WaitingLockHandle> getAborted() {
        return aborted;
    }

    public ImmutableList<WaitingLockHandle> getResumed() {
        return resumed;
    }

    public ImmutableList<WaitingLockHandle> getExpired() {
        return expired;
    }
}
