/*
 * Immutable pair of two locks found in conflict; no order or null check is enforced on the sides,
 * and toString uses each lock's own toString rather than describe().
 */
package com.e1c.g5rt.lock.inprocess.internal;

final class LockConflict {

	private final Lock firstSide;
	private final Lock secondSide;

	public LockConflict(Lock firstSide, Lock secondSide) {
		this.firstSide = firstSide;
		this.secondSide = secondSide;
	}

	public Lock getFirstSide() {
		return firstSide;
	}

	public Lock getSecondSide() {
		return secondSide;
	}

	@Override
	public String toString() {
		return "LockConflict [firstSide=" + firstSide +
			", secondSide=" + secondSide + ']';
	}

}
