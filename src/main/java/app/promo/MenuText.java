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

	// localized is the context of the chosen language
	public static void load(final Context localized) {
		// Must run before any of these fields are read; until then they are null.
		ageTitle = localized.getString(R.string.ageTitle);
		ageSubtitle = localized.getString(R.string.ageMsg);
		okLabel = localized.getString(R.string.ok);
		headerLabel = localized.getString(R.string.exit);
		footerLabel = localized.getString(R.string.dlg_exit_confirm);
		leftLabel = localized.getString(R.string.no);
		rightLabel = localized.getString(R.string.yes);
		nextLevelLabel = localized.getString(R.string.next_level);
	}
}
