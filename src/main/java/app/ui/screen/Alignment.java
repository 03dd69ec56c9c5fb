package app.ui.screen;

import app.resources.Units;
import mobi.tepexob.gamelib.GLView;

// screen offsets for corner placement
public class Alignment {
	
	// offset for the given corner: a tenth of GLView.u per step plus a margin
	public static float offsetFor(int corner) {
		// One step is a tenth of GLView.u, plus a fixed margin of twice Units.unitsToPixels(0.5f).
		float step = GLView.u / 10.0f;
		float margin = Units.unitsToPixels(0.5f);
		return step * codeFor(corner) + margin * 2.0f;
	}
	
	// number of steps for the given corner
	public static int codeFor(int corner) {
		int steps = 0;
		switch(corner) {
		// Corner 0 gives 2 steps, 1 and 2 give 3, 3 gives 4, and any other value gives 0.
		case 0:
			steps = 2;
			break;
		case 1:
		case 2:
			steps = 3;
			break;
		case 3:
			steps = 4;
			break;
		}
		return steps;
	}
}
