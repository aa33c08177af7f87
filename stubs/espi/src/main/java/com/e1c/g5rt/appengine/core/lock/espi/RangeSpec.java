// Stand-in for the host's module com.e1c.g5rt.appengine.core.lock.espi.
package com.e1c.g5rt.appengine.core.lock.espi;

/**
 * A range of one dimension, begin..end; a {@code null} end is unbounded.
 */
public final class RangeSpec {

	private final Object begin;
	private final Object end;

	public RangeSpec(Object begin, Object end) {
		this.begin = begin;
		this.end = end;
	}

	public Object getBegin() {
		return begin;
	}

	public Object getEnd() {
		return end;
	}

}
