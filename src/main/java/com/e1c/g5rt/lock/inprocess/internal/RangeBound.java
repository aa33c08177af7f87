package com.e1c.g5rt.lock.inprocess.internal;

import com.e1c.g5rt.bytes.ByteString;

/**
 * A range bound represents either the minimum, the maximum of values, or some value
 * that is neither the minimum nor the maximum and is used for comparison of range edges.
 */
final class RangeBound implements Comparable<RangeBound> {
	/**
	 * Minimum value for ranges.
	 */
	static final RangeBound MIN = new RangeBound(null);

	/**
	 * Maximum value for ranges.
	 */
	static final RangeBound MAX = new RangeBound(null);

	/**
	 * Value represented by range bound. May be {@code null},
	 * so clients should compare bounds before use of them
	 */
	private final Comparable<?> value;

	/**
	 * Creates a range bound with the given {@code value} as value.
	 */
	RangeBound(Object value) {
		this.value = (Comparable<?>) value;
	}

	@SuppressWarnings("unchecked")
	public int compareValue(RangeBound and) {
		if (this == MIN) {
			return and == MIN ? 0 : -1; // equal to each other or less than and
		}
		if (this == MAX) {
			return and == MAX ? 0 : 1; // equal to each other or greater than and
		}
		if (and == MIN) {
			return 1; // greater than and
		}
		if (and == MAX) {
			return -1; // less than and
		}
		return ((Comparable<Object>) value).compareTo(and.value);
	}

	public String toDisplayString() {
		if (this == MIN) {
			return "min";
		} else if (this == MAX) {
			return "max";
		} else {
			if (value instanceof ByteString) {
				return ((ByteString) value).toHexString();
			} else {
				return value.toString();
			}
		}
	}

	@Override
	public String toString() {
		return toDisplayString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		RangeBound and = (RangeBound) obj;
		return compareValue(and) == 0;
	}

	@Override
	public int hashCode() {
		if (this == MIN) {
			return -354426;
		} else if (this == MAX) {
			return 1827206;
		}
		return value.hashCode();
	}

	@Override
	public int compareTo(RangeBound and) {
		return compareValue(and);
	}
}
