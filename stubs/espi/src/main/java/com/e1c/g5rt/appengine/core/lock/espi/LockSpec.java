// Stand-in for the host's module com.e1c.g5rt.appengine.core.lock.espi.
package com.e1c.g5rt.appengine.core.lock.espi;

import java.util.Map;

/**
 * A lock asked for: a space and its named dimensions.
 */
public final class LockSpec {

	private final String space;
	private final Map<String, RangeSpec> rangeSpecMap;

	public LockSpec(String space, Map<String, RangeSpec> rangeSpecMap) {
		this.space = space;
		this.rangeSpecMap = rangeSpecMap;
	}

	public String getSpace() {
		return space;
	}

	public Map<String, RangeSpec> getRangeSpecMap() {
		return rangeSpecMap;
	}

}
