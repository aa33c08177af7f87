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
		// Only MIN and MAX may hold null, and they are told apart by identity; any other bound
		// needs a Comparable value or the cast fails here.
		this.value = (Comparable<?>) value;
	}

	@SuppressWarnings("unchecked")
	public int compareValue(RangeBound other) {
		// MIN sorts before every value, MAX after every value, and MIN before MAX.
		if (this == MIN) {
			return other == MIN ? 0 : -1; // equal to each other or less than other
		}
		if (this == MAX) {
			return other == MAX ? 0 : 1; // equal to each other or greater than other
		}
		if (other == MIN) {
			return 1; // greater than other
		}
		if (other == MAX) {
			return -1; // less than other
		}
		// Values of unrelated classes can throw ClassCastException here.
		return ((Comparable<Object>) value).compareTo(other.value);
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

		RangeBound other = (RangeBound) obj;
		return compareValue(other) == 0;
	}

	@Override
	public int hashCode() {
		if (this == MIN) {
			// The sentinels have no value to hash, so each uses a fixed constant.
			return -354426;
		} else if (this == MAX) {
			return 1827206;
		}
		return value.hashCode();
	}

	@Override
	public int compareTo(RangeBound other) {
		return compareValue(other);
	}
}
