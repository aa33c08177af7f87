// Stand-in for the host's module com.e1c.g5rt.bytes.
package com.e1c.g5rt.bytes;

import java.util.Arrays;
import java.util.HexFormat;

/**
 * An immutable string of bytes, ordered unsigned byte by byte.
 */
public final class ByteString implements Comparable<ByteString> {

	private final byte[] bytes;

	public ByteString(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	public String toHexString() {
		return HexFormat.of().formatHex(bytes);
	}

	@Override
	public int compareTo(ByteString other) {
		return Arrays.compareUnsigned(bytes, other.bytes);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ByteString && Arrays.equals(bytes, ((ByteString) obj).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

}
