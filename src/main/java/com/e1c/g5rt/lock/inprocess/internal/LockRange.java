/*
 * Closed interval of RangeBound values. Construction rejects a lower bound that compares above the
 * upper one. overlaps treats both ends as inclusive. describe shows a single point as that value,
 * the full MIN to MAX range as "all", and anything else as a bracketed pair.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.google.common.base.Preconditions;

import java.util.Objects;

final class LockRange {

    private final RangeBound lower;
    private final RangeBound upper;

    private LockRange(RangeBound lower, RangeBound upper) {
        // Throws IllegalArgumentException for an inverted range. Equal bounds are allowed, which
        // is how point ranges are made.
        Preconditions.checkArgument(lower.compareValue(upper) <= 0);
        this.lower = lower;
        this.upper = upper;
    }

    public static LockRange point(RangeBound value) {
        return LockRange.of(value, value);
    }

    public static LockRange of(RangeBound lower, RangeBound upper) {
        return new LockRange(lower, upper);
    }

    public String describe() {
        if (Objects.equals(lower, upper)) {
            return lower.toDisplayString();
        } else if (lower == RangeBound.MIN && upper == RangeBound.MAX) {
            return "all";
        } else {
            return "[" + lower.toDisplayString() + ", " + upper.toDisplayString() + "]";
        }
    }

    public boolean overlaps(LockRange other) {
        // Both ends count. For example, [1, 3] and [3, 5] overlap because 1 ≤ 5 and 3 ≤ 3.
        return lower.compareValue(other.upper) <= 0 && other.lower.compareValue(upper) <= 0;
    }

    @Override
    public String toString() {
        return "Range [begin=" + lower + ", end=" + upper + ']';
    }
}
