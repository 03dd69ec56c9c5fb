package util.core;

import android.graphics.PointF;

public class PointHolder {
	public static int index;
	public static PointF[] pointFs;

	static {
		pointFs = new PointF[] {
			new PointF(),
			new PointF()
		};
		index = 0;
	}

	public static void storePoint(final int n, final float n2, final float n3) {
		switch (n) {
			default:
				break;
			case 0:
			case 2:
				// Actions 0 and 2 store a new point in slot 0 and set index to 1; action 1 resets
				// index to 0.
				PointHolder.index = 1;
				PointHolder.pointFs[0] = new PointF(n2, n3);
				break;
			case 1:
				PointHolder.index = 0;
				break;
		}
	}
}
