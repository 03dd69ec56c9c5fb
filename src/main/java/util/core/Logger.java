package util.core;

import android.util.Log;

public final class Logger {
	public static final StringBuilder buffer = new StringBuilder();
	public static String tagPrefix = "";
	public static boolean showCounter;
	public static int sequence;

	public static void configure(final String tagPrefix, final boolean logCounter) {
		// A null prefix leaves both settings unchanged.
		if (tagPrefix == null) {
			return;
		}
		Logger.showCounter = logCounter;
		Logger.tagPrefix = tagPrefix;
	}

	public static void debug(final String s, final String s2) {
		record('D', s, s2);
		Log.d(prefix() + s, s2);
	}

	public static void error(final String s, final String s2) {
		record('E', s, s2);
		Log.e(prefix() + s, s2);
	}

	public static void errorWithException(final String s, final String s2, final Throwable tr) {
		record('E', s, s2 + "_" + Log.getStackTraceString(tr));
		Log.e(prefix() + s, s2, tr);
	}

	public static void record(final char c, final String str, final String str2) {
		// The line format is level, sequence, tag and message joined by underscores. The sequence
		// increment is outside the lock.
		final String string = String.valueOf(c) + '_' + Logger.sequence++ + '_' + str + '_' + str2 + '\n';
		synchronized (Logger.buffer) {
			// Keeps the in-memory log bounded: past 10000 characters the oldest 5000 are dropped,
			// possibly cutting a line.
			if (Logger.buffer.length() > 10000) {
				Logger.buffer.delete(0, 5000);
			}
			Logger.buffer.append(string);
		}
	}

	public static void info(final String s, final String s2) {
		record('I', s, s2);
		Log.i(prefix() + s, s2);
	}

	public static String prefix() {
		String format;
		if (Logger.showCounter) {
			// The counter shows the sequence number after the record call has already advanced it,
			// padded to five digits, e.g. "_00042_".
			format = String.format("_%05d_", Logger.sequence);
		}
		else {
			format = "";
		}
		return Logger.tagPrefix + format;
	}

	public static void verbose(final String s, final String s2) {
		record('V', s, s2);
		Log.v(prefix() + s, s2);
	}

	public static void warn(final String s, final String s2) {
		record('W', s, s2);
		Log.w(prefix() + s, s2);
	}

}
