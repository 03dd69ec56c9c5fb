/*
 * Keeps the last press or move position in points[0], with index set to 1 while a touch is down
 * and 0 after release.
 */
package util.core;

import android.graphics.PointF;

public class PointHolder {
	public static int index;
	public static PointF[] points;

	static {
		points = new PointF[] {
			new PointF(),
			new PointF()
		};
		index = 0;
	}

	public static void storePoint(final int action, final float x, final float y) {
		switch (action) {
			default:
				break;
			case 0:
			case 2:
				PointHolder.index = 1;
				// A fresh PointF replaces the slot each time; points[1] is never written here.
				PointHolder.points[0] = new PointF(x, y);
				break;
			case 1:
				PointHolder.index = 0;
				break;
		}
	}
}
