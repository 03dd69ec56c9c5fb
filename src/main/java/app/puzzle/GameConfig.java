package app.puzzle;

import app.ui.FrameBorder;
import app.ui.screen.ClickTarget;
import app.ui.screen.MenuItem;
import mobi.nullkm.logopuzzle.R;

/**
 * Shared UI styles and targets, filled once by init() from the surface callback.
 */
public final class GameConfig {
	// Style.backgroundId is a nine-patch drawable id (0xFFFFFFFF = none).
	public static MenuItem.Style buttonStyleA, buttonStyleB;
	// [2] and [3] are the regions of Gui/btnsGames for the left and right promo tiles
	public static int[] tileRegions;
	public static ClickTarget defaultAction;

	// needs the GL surface: the FrameBorder loads its texture
	public static void init() {
		buttonStyleA = new MenuItem.Style(0xE0202020, 0xFF808080, R.drawable.btn235, 0);
		buttonStyleB = new MenuItem.Style(0xE0202020, 0xFF808080, 0xFFFFFFFF, 1);
		// Indices 0 and 1 hold values of their own; only 2 and 3 are described above.
		tileRegions = new int[] { 0, 1, 0, 1 };
		defaultAction = new FrameBorder();
	}
}
