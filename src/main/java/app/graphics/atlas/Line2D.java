package app.graphics.atlas;

import mobi.tepexob.gamelib.GLView;

/**
 *  Wrapper around a native 2D line object
 */
public class Line2D {
	/**
	 * Native handle; this class never frees it.
	 */
	public final long handle;
	
	public Line2D(float width) {
		this.handle = GLView.Line2DNew(width);
	}
	
	public Line2D setLine(float x1, float y1, float x2, float y2) {
		GLView.Line2DSetLine(handle, x1, y1, x2, y2);
		return this;
	}
}
