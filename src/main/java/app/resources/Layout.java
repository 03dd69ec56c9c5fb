package app.resources;

public final class Layout {
	// screen centre x, set when the screen size is known
	public static float originX;
	/**
	 * False until onSurfaceChanged has set originX.
	 */
	public static boolean ready;
}
