/*
 * Keeps the locks granted in one space, grouped by lock group, and adds new requests in two
 * phases. prepare checks each lock against the granted ones and stages it; then commitPrepared
 * merges the staged locks into the granted set, or rollbackPrepared discards them. Only one staged
 * batch may exist at a time. The class has no synchronization of its own; LockManager calls it
 * under its monitor.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class SpaceLocks {

    private final Map<UUID, Collection<Lock>> granted = new HashMap<>();

    /**
     * The staged batch is not granted yet and is never checked by findConflict.
     */
    private final Map<UUID, Collection<Lock>> prepared = new HashMap<>();

    private final String space;

    public SpaceLocks(String space) {
        this.space = space;
    }

    public Collection<UUID> commitPrepared() {
        // The returned list holds one entry for each group that had staged locks. LockManager uses
        // it to index this space under those groups.
        Collection<UUID> groups = new ArrayList<>(this.prepared.size());
        for (Map.Entry<UUID, Collection<Lock>> e : this.prepared.entrySet()) {
            UUID group = e.getKey();
            Collection<Lock> locks = this.granted.get(group);
            // A group that already holds locks here gets the new ones appended to its collection.
            if (locks != null) {
                locks.addAll(e.getValue());
            } else {
                this.granted.put(group, e.getValue());
            }
            groups.add(group);
        }
        this.prepared.clear();
        return groups;
    }

    public String getSpace() {
        return space;
    }

    public boolean isFree() {
        return this.granted.isEmpty();
    }

    public LockConflict prepare(Collection<Lock> locks) {
        // A leftover batch means the previous prepare was never committed or rolled back.
        if (!this.prepared.isEmpty()) {
            throw new IllegalStateException("Another locks are prepared to acquire");
        }
        LockConflict conflict = null;
        // Each lock is checked only against granted locks, not against locks staged earlier in the
        // same call.
        for (Lock lock : locks) {
            conflict = findConflict(lock);
            if (conflict != null) {
                // On a conflict the partial batch is cleared, so the caller never needs to roll
                // back this space.
                this.prepared.clear();
                break;
            }
            addTo(lock, this.prepared);
        }
        return conflict;
    }

    public void release(UUID group) {
        // All of the group's locks in this space go at once. Removing an unknown group changes
        // nothing.
        this.granted.remove(group);
    }

    public void rollbackPrepared() {
        this.prepared.clear();
    }

    private void addTo(Lock l, Map<UUID, Collection<Lock>> map) {
        UUID group = l.getGroup();
        Collection<Lock> locks = map.get(group);
        if (locks == null) {
            locks = new ArrayList<>();
            map.put(group, locks);
        }
        locks.add(l);
    }

    private LockConflict findConflict(Lock requested) {
        // Returns the first granted lock that conflicts, as the pair (requested, existing). When
        // several locks conflict, which one comes back depends on the map's iteration order.
        for (Collection<Lock> lockGroup : granted.values()) {
            for (Lock existing : lockGroup) {
                if (requested.conflictsWith(existing)) {
                    return new LockConflict(requested, existing);
                }
            }
        }
        return null;
    }
}
