/*
 * Contract for one lock: its owner, group, mode, space and dimensions, a conflict test against
 * another lock, and a one-line text form.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.e1c.g5rt.appengine.core.lock.espi.LockMode;

import java.util.UUID;

interface Lock {

	boolean conflictsWith(Lock aOther);

	UUID getGroup();

	LockMode getMode();

	String getOwner();

	String getSpace();

	String describeDimensions();

	default String describe() {
		return "owner: " + getOwner() + ", group: " + getGroup() + ", mode: " + getMode() + ", space: " + describeDimensions();
	}

}
