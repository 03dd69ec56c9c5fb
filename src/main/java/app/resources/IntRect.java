/*
 * Mutable whole-number rectangle; the float constructor cuts fractions toward zero, so -1.5
 * becomes -1.
 */
package app.resources;

public class IntRect {
	public int x, y, width, height;

	public IntRect() {
	}

	public IntRect(final IntRect r) {
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
	}

	// the values are truncated
	public IntRect(final float x, final float y, final float width, final float height) {
		this.x = (int) x;
		this.y = (int) y;
		this.width = (int) width;
		this.height = (int) height;
	}
}
