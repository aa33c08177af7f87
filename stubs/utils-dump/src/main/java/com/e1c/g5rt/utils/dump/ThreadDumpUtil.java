// Stand-in for the host's module com.e1c.g5rt.utils.dump.
package com.e1c.g5rt.utils.dump;

import java.util.Map;

/**
 * Dumps of the live threads.
 */
public final class ThreadDumpUtil {

	/**
	 * Returns the stack traces of all live threads as text.
	 */
	public static String threadDump() {
		StringBuilder dump = new StringBuilder();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			dump.append('"').append(thread.getName()).append("\" ").append(thread.getState()).append('\n');
			for (StackTraceElement element : entry.getValue()) {
				dump.append("\tat ").append(element).append('\n');
			}
			dump.append('\n');
		}
		return dump.toString();
	}

	private ThreadDumpUtil() {
	}

}
