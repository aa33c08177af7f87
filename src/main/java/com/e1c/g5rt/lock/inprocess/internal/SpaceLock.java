/*
 * Holds one lock on a named space with a range per dimension and decides whether it clashes with
 * another lock. The dimensions are copied into a map sorted by name, which fixes the column order
 * in describeDimensions output.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.e1c.g5rt.appengine.core.lock.espi.LockMode;
import com.google.common.collect.ImmutableSortedMap;

import java.util.Map;
import java.util.UUID;

final class SpaceLock implements Lock {

	private final UUID group;
	private final String owner;
	private final LockMode mode;
	private final String space;
	private final ImmutableSortedMap<String, LockRange> dimensions;

	public SpaceLock(UUID group, String owner, LockMode mode, String space, Map<String, LockRange> dimensions) {
		this.group = group;
		this.owner = owner;
		this.mode = mode;
		this.space = space;

		this.dimensions = ImmutableSortedMap.copyOf(dimensions);
	}

	@Override
	public boolean conflictsWith(Lock aOther) {
		if (owner.equals(aOther.getOwner())) {
			return false;
		}
		if (!space.equals(aOther.getSpace())) {
			return false;
		}
		if (!mode.conflictsWith(aOther.getMode())) {
			return false;
		}
		// The other lock must be a SpaceLock. A dimension present on only one side covers every
		// value, so only shared dimensions can rule out a conflict: {a: 1..5} against {a: 6..9}
		// does not conflict, against {b: 1..2} it does; with no dimensions the space and mode
		// checks alone decide.
		SpaceLock other = (SpaceLock) aOther;
		for (Map.Entry<String, LockRange> entry : dimensions.entrySet()) {
			LockRange otherRange = other.dimensions.get(entry.getKey());
			if (otherRange != null && !entry.getValue().overlaps(otherRange)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public UUID getGroup() {
		return group;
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

	@Override
	public String describeDimensions() {
		StringBuilder builder = new StringBuilder()
				.append(space).append(" {");
		boolean afterFirst = false;
		for (Map.Entry<String, LockRange> column : dimensions.entrySet()) {
			if (afterFirst) {
				builder.append(',');
			}
			builder.append(' ').append(column.getKey()).append(": ").append(column.getValue().describe());
			afterFirst = true;
		}
		builder.append(" }");
		return builder.toString();
	}

	@Override
	public String toString() {
		return "Lock [group=" + group + ", owner='" + owner + '\'' +
				", mode=" + mode + ", space='" + space + '\'' +
				", dimensions=" + dimensions + ']';
	}

}
