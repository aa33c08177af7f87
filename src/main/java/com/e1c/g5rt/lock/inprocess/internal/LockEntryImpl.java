/*
 * Immutable lock entry holding a group id, owner, mode and space name. Two entries conflict only
 * when their modes conflict, their owners differ and they name the same space.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.e1c.g5rt.appengine.core.lock.espi.LockMode;

import java.util.UUID;

final class LockEntryImpl implements Lock {

    private final UUID groupId;

    private final String owner;

    private final LockMode mode;

    private final String space;

    /**
     * The lockGroup argument becomes groupId, which getGroup returns and SpaceLocks uses as the
     * grouping key.
     */
    LockEntryImpl(UUID lockGroup, String owner, LockMode mode, String space) {
        this.groupId = lockGroup;
        this.owner = owner;
        this.space = space;
        this.mode = mode;
    }

    @Override
    public boolean conflictsWith(Lock other) {
        // Locks with the same owner never conflict, whatever their modes. Entries in different
        // spaces are also always independent.
        return mode.conflictsWith(other.getMode()) && !owner.equals(other.getOwner())
                && space.equals(other.getSpace());
    }

    @Override
    public UUID getGroup() {
        return this.groupId;
    }

    @Override
    public LockMode getMode() {
        return mode;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public String getSpace() {
        return space;
    }

    /**
     * This entry has no fields besides the space, so its description is just the space name.
     */
    @Override
    public String describeDimensions() {
        return space;
    }
}
