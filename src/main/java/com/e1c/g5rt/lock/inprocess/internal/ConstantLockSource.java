/*
 * Answers every attemptFor call with the one attempt given at construction, ignoring the timeout.
 */
package com.e1c.g5rt.lock.inprocess.internal;

final class ConstantLockSource implements LockSource {

	private final LockAttempt attempt;

	ConstantLockSource(LockAttempt value) {
		this.attempt = value;
	}

	@Override
	public LockAttempt attemptFor(long timeout) {
		return attempt;
	}

}
