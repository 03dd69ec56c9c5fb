package app.promo;

import android.content.Context;

import mobi.nullkm.logopuzzle.R;

public final class MenuText {
	public static String ageTitle, ageSubtitle;
	// settings button
	public static String okLabel;
	// exit popup; the right button exits
	public static String headerLabel, footerLabel, leftLabel, rightLabel;
	// level-solved button
	public static String nextLevelLabel;

	// c is the context of the chosen language
	public static void load(final Context c) {
		ageTitle = c.getString(R.string.ageTitle);
		ageSubtitle = c.getString(R.string.ageMsg);
		okLabel = c.getString(R.string.ok);
		headerLabel = c.getString(R.string.exit);
		footerLabel = c.getString(R.string.dlg_exit_confirm);
		leftLabel = c.getString(R.string.no);
		rightLabel = c.getString(R.string.yes);
		nextLevelLabel = c.getString(R.string.next_level);
	}
}
