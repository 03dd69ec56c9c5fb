/*
 * Keeps the game's localized texts in static fields. load copies each string and string array out
 * of the given context's resources. It must run before anything reads the fields, and a later call
 * with another context replaces all of them.
 */
package app.puzzle;

import android.content.Context;

import mobi.nullkm.logopuzzle.R;

public final class StringTable {
	public static String title, subtitle, indicatorText;
	public static String settingsTitle, rateLabel, soundLabel;
	public static String startLabel, resetLabel;
	public static String infoTitle;
	public static String[] infoLines, infoButtons;
	public static String[] promoLines, quizLines;

	// c is the context of the chosen language
	public static void load(final Context c) {
		title = c.getString(R.string.level_solved_title);
		subtitle = c.getString(R.string.level_solved_msg);
		indicatorText = c.getString(R.string.border_solved);
		settingsTitle = c.getString(R.string.sets);
		rateLabel = c.getString(R.string.rate_game);
		soundLabel = c.getString(R.string.sound);
		startLabel = c.getString(R.string.play);
		resetLabel = c.getString(R.string.reset_progress);
		infoTitle = c.getString(R.string.dlg_to_market_title);
		// The three message lines and the two button labels are kept as arrays, in this order.
		infoLines = new String[] { c.getString(R.string.dlg_to_market_msg1), c.getString(R.string.dlg_to_market_msg2), c.getString(R.string.dlg_to_market_msg3) };
		infoButtons = new String[] { c.getString(R.string.open), c.getString(R.string.later) };
		promoLines = c.getResources().getStringArray(R.array.promo_lines);
		quizLines = c.getResources().getStringArray(R.array.promo_quiz_lines);
	}
}
