/*
 * Two string helpers: a builder seeded with s, and prefix placed before s.
 */
package common.lang.text.util;

public final class PathUtil {
	public static StringBuilder builder(final String s) {
		return new StringBuilder(s);
	}

	public static String prepend(final String s, final String prefix) {
		return prefix + s;
	}
}
