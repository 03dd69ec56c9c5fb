/*
 * Static logging facade: each level method first appends a numbered line to a bounded in-memory
 * buffer through record, then forwards to Android Log under tagPrefix plus the tag. With
 * showCounter set, the tag also carries the current sequence number.
 */
package util.core;

import android.util.Log;

public final class Logger {
	public static final StringBuilder buffer = new StringBuilder();
	public static String tagPrefix = "";
	public static boolean showCounter;
	public static int sequence;

	/**
	 * A null prefix makes the whole call a no-op, so showCounter stays unchanged too.
	 */
	public static void configure(final String tagPrefix, final boolean logCounter) {
		if (tagPrefix == null) {
			return;
		}
		Logger.showCounter = logCounter;
		Logger.tagPrefix = tagPrefix;
	}

	public static void debug(final String tag, final String message) {
		record('D', tag, message);
		Log.d(prefix() + tag, message);
	}

	public static void error(final String tag, final String message) {
		record('E', tag, message);
		Log.e(prefix() + tag, message);
	}

	public static void errorWithException(final String tag, final String message, final Throwable tr) {
		// The stack trace text is joined to the message with "_" for the buffer, while Log gets
		// the throwable itself.
		record('E', tag, message + "_" + Log.getStackTraceString(tr));
		Log.e(prefix() + tag, message, tr);
	}

	public static void record(final char level, final String tag, final String message) {
		// Lines look like level_sequence_tag_message; the post-increment means the next caller
		// gets the following number.
		final String line = String.valueOf(level) + '_' + Logger.sequence++ + '_' + tag + '_' + message + '\n';
		synchronized (Logger.buffer) {
			// Once past 10000 characters the oldest 5000 are dropped before appending, which can
			// cut a line in the middle.
			if (Logger.buffer.length() > 10000) {
				Logger.buffer.delete(0, 5000);
			}
			Logger.buffer.append(line);
		}
	}

	public static void info(final String tag, final String message) {
		record('I', tag, message);
		Log.i(prefix() + tag, message);
	}

	/**
	 * Called after record has bumped sequence, so the tag shows one more than the buffer line: a
	 * line numbered 7 is logged under _00008_.
	 */
	public static String prefix() {
		String counter;
		if (Logger.showCounter) {
			counter = String.format("_%05d_", Logger.sequence);
		}
		else {
			counter = "";
		}
		return Logger.tagPrefix + counter;
	}

	public static void verbose(final String tag, final String message) {
		record('V', tag, message);
		Log.v(prefix() + tag, message);
	}

	public static void warn(final String tag, final String message) {
		record('W', tag, message);
		Log.w(prefix() + tag, message);
	}

}
