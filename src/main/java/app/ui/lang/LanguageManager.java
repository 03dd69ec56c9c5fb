/*
 * Chooses the interface language at startup and lets the user change it through a dialog, storing
 * the choice and the size of the language list in the "langs" shared preferences. The constructor
 * builds the list from English plus every asset locale without a country part whose loading string
 * differs from the English one. It then picks the system language or English when that list has
 * grown since the last save, English when nothing was saved, and otherwise the saved code. The
 * dialog shows the list sorted by name, and a second dialog, worded in the chosen language,
 * confirms the change, saves it and flags a restart.
 */
package app.ui.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.GameActivity;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import mobi.tepexob.gamelib.GLView;

public final class LanguageManager {
	public final SharedPreferences prefs;
	/**
	 * A single editor is kept for all saves, and saveSelection commits through it.
	 */
	public final SharedPreferences.Editor prefsEditor;

	public final Language englishLanguage;
	public Language selectedLanguage;
	public ArrayList<Language> languages;
	/**
	 * Number of languages at the last save; a larger current list makes the constructor choose the
	 * language again.
	 */
	public int savedLanguageCount;
	
	public LanguageManager(final GameActivity activity) {
		prefs = activity.getSharedPreferences("langs", 0);
		prefsEditor = prefs.edit();
		englishLanguage = new Language(Locale.ENGLISH.getLanguage(), Locale.ENGLISH.getDisplayLanguage(Locale.ENGLISH));
		savedLanguageCount = prefs.getInt("numLngs", 0);
		String lngSel = prefs.getString("lngSel", null);
		
		//  Check saved Language
		Configuration config;
		// A saved code is applied to the activity's current Configuration object and becomes the
		// tentative selection, which the branches below may replace.
		if (lngSel != null) {
			config = activity.getResources().getConfiguration();
			Locale lang = new Locale(lngSel);
			setConfigLocale(config, lang);
			selectedLanguage = new Language(lngSel, lang.getDisplayLanguage(lang));
		}
		
		//  Read list of supported languages
		languages = new ArrayList<LanguageManager.Language>();
		languages.add(englishLanguage);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final Resources resources = activity.getResources();

		String[] locales = resources.getAssets().getLocales();
		String loadingEn = getLocalizedString(Locale.ENGLISH, StringIds.loading, activity);
		for (int i = 0; i < locales.length; i++) {
			String lngCode = locales[i];
			// Codes containing an underscore are region variants and are skipped, so only plain
			// language codes are listed.
			if (lngCode.contains("_")) {
				// '[lang_COUNTRY]' locale
				continue;
			}
			
			Locale lang = new Locale(lngCode);
			String loading = getLocalizedString(lang, StringIds.loading, activity);
			// A locale whose "loading" string equals the English text is treated as having no
			// translation; e.g. if "de" resolves to the English text, German is not listed.
			if (loadingEn.equals(loading)) {
				//  skip locales without their own translation
				continue;
			}
			Language l = new Language(lngCode, lang.getDisplayLanguage(lang));
			// Duplicate codes are dropped, since equals compares codes only.
			if (!languages.contains(l)) {
				languages.add(l);
			}
		}
		
		// Its name is in the default locale's display language, but contains matches by code, so
		// e.g. a system "fr" finds the listed "fr" entry named in French.
		Language systemLanguage = new Language(Locale.getDefault().getLanguage(),
				Locale.getDefault().getDisplayLanguage());
		// Example: saved count 3 and 4 listed languages take this branch even when a language was
		// saved; a first run has count 0 and always lands here, because English is always listed.
		if (savedLanguageCount < languages.size()) {
			//  List of supported languages was updated: check whether system language is supported
			if (languages.contains(systemLanguage)) {
				//  Select system language
				selectedLanguage = systemLanguage;
				createLocalizedContext(activity, systemLanguage);
			} else {
				selectedLanguage = englishLanguage;
				createLocalizedContext(activity, selectedLanguage);
				showLanguageDialog(activity);
			}
		} else if (selectedLanguage == null) {
			selectedLanguage = englishLanguage;
			createLocalizedContext(activity, selectedLanguage);
			showLanguageDialog(activity);
		} else {
			//  Restore language selection
			createLocalizedContext(activity, selectedLanguage);
		}
		
		// Storing the current size means the next start restores the saved code unless more
		// languages appear.
		savedLanguageCount = languages.size();
		saveSelection();
	}
	
	/**
	 * Sets the JVM default locale, then on API 17 and later returns a new context built from a
	 * configuration holding only that locale; on older APIs it rewrites the activity's resources
	 * in place and returns the activity itself.
	 */
	public final Context createLocalizedContext(final Activity activity, final Language lngSelected) {
		Context ctx = activity;
		final Locale lang = new Locale(lngSelected.code);
		
		Locale.setDefault(lang);
		final Configuration config = new Configuration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			config.setLocale(lang);
		} else {
			config.locale = lang;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ctx = activity.createConfigurationContext(config);
		} else {
			final Resources resources = activity.getResources();
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
		return ctx;
	}
	
	public final void saveSelection() {
		// With no selection only the count is written, leaving any stored code as it is; commit
		// writes synchronously.
		if (selectedLanguage != null) {
			prefsEditor.putString("lngSel", selectedLanguage.code);
		}
		prefsEditor.putInt("numLngs", savedLanguageCount);
		prefsEditor.commit();
	}
	
	public void showLanguageDialog(final GameActivity activity) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final Language currentLanguage = new Language(Locale.getDefault().getLanguage(),
						Locale.getDefault().getDisplayLanguage());
				// Sorting reorders the shared languages list in place, so the indices used by the
				// adapter and the click handler refer to the sorted order.
				Collections.sort(languages, new LanguageComparator());

				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// The highlighted entry is the current default locale's language, matched by code,
				// or English when that language is not listed.
				int selected = languages.indexOf(currentLanguage);
				if (selected == -1) {
					//  Current language is not in the list: select English
					selected = languages.indexOf(englishLanguage);
				}
				builder.setAdapter(new LanguageAdapter(activity, languages, selected),
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						final Language selectedLanguage = languages.get(which);
						dialog.dismiss();
						activity.onDialogDismissed();
						// Picking the language already in use closes the list with no further
						// action; codes are compared ignoring case.
						if (!currentLanguage.code.equalsIgnoreCase(selectedLanguage.code)) {
							AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(activity);
							DisplayMetrics dm = new DisplayMetrics();
							activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
							Configuration config = activity.getResources().getConfiguration();
							Locale lang = new Locale(selectedLanguage.code);
							setConfigLocale(config, lang);
							// Both texts are resolved in the chosen language, so the user confirms
							// in the language they picked.
							String titleText = getLocalizedString(lang, StringIds.dialog_confirm_lang_title, activity);
							String messageText = getLocalizedString(lang, StringIds.dialog_confirm_lang_msg, activity);
							TextView title = new TextView(activity);
							title.setGravity(Gravity.CENTER);
							title.setTextSize(23);
							title.setTextColor(Color.YELLOW);
							title.setTypeface(null, Typeface.BOLD);
							title.setPadding(10, 10, 10, 10);
							title.setText(titleText);
							confirmBuilder.setCustomTitle(title);
							
							final TextView message = new TextView(activity);
							message.setGravity(Gravity.CENTER);
							message.setTextColor(Color.WHITE);
							message.setTextSize(18);
							message.setPadding(10, 10, 10, 10);
							message.setText(messageText);
							confirmBuilder.setView(message);
							// Only the OK button applies the change; closing the confirmation any
							// other way keeps the previous selection.
							confirmBuilder.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface d, int which) {
									d.dismiss();
									activity.onDialogDismissed();
									// The outer field is assigned here, not the local variable of
									// the same name, before the choice is saved and a restart
									// requested.
									LanguageManager.this.selectedLanguage = selectedLanguage;
									saveSelection();
									GLView.setRestartRequired(true);
								}
							});
							AlertDialog confirmDialog = confirmBuilder.create();
							confirmDialog.show();
							confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
						}
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
				// The listener is attached after show, so a dismissal by back press or by tapping
				// outside also reports onDialogDismissed.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(final DialogInterface dialogInterface) {
						activity.onDialogDismissed();
					}
				});
				// Multiplies the background colour channels by zero and adds 0x404040, giving a
				// uniform dark grey.
				dialog.getWindow().getDecorView().
					getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0x404040));
			}
		});
	}

	public static class Language {
		public String code;
		public String name;
		
		public Language(String code, String name) {
			this.code = code;
			this.name = name;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (Language.class != o.getClass()) {
				return false;
			}
			Language l = (Language)o;
			if (code == null) {
				if (l.code != null) {
					return false;
				}
			} else if (!code.equals(l.code)) {
				return false;
			}
			return true;
		}
		
		@Override
		public int hashCode() {
			// Hashes the code alone, consistent with equals.
			return code.hashCode();
		}
	}

	/**
	 * Fills the dialog list with one row per language and marks the entry at selectedIndex.
	 */
	public static class LanguageAdapter extends BaseAdapter {
		public final Context context;
		public final ArrayList<Language> languages;
		public final int selectedIndex;

		public LanguageAdapter(final Context context, final ArrayList<Language> languages, final int selectedIndex) {
			this.context = context;
			this.languages = languages;
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			return languages.size();
		}

		@Override
		public Object getItem(final int position) {
			return languages.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int index, View view, final ViewGroup viewGroup) {
			// A row is inflated only when no recycled view is passed in; reused rows get their
			// text, style and tag overwritten.
			if (view == null) {
				final LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(LayoutIds.list_item_languages, viewGroup, false);
			}
			TextView textView = (TextView)view.findViewById(ResourceIds.tvLanguage);
			Language l = languages.get(index);
			// Uppercasing uses the default locale; the selected row is bold yellow and the others
			// normal white, and the tag holds the language code.
			textView.setText(l.name.toUpperCase());
			textView.setTypeface(null, index == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
			textView.setTextColor(index == selectedIndex ? Color.YELLOW : Color.WHITE);
			textView.setTag(l.code);
			return view;
		}
	}
	
	public static class LanguageComparator implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			Language l1 = (Language)o1;
			Language l2 = (Language)o2;
			// Orders by display name with String.compareTo, which is case-sensitive and compares
			// UTF-16 code units rather than collating by locale.
			return l1.name.compareTo(l2.name);
		}
	}

	/**
	 * Returns one string resource as it resolves under the given locale.
	 */
	public static String getLocalizedString(Locale locale, int strId, Context ctx) {
		String str;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// On API 17 and later a copy of the configuration is changed, so the context's own
			// resources keep their locale.
			Configuration conf = new Configuration(ctx.getResources().getConfiguration());
			conf.setLocale(locale);
			Context ctx2 = ctx.createConfigurationContext(conf);
			str = ctx2.getText(strId).toString();
		} else {
			//  save locale for current res
			Resources res = ctx.getResources();
			Configuration conf = res.getConfiguration();
			Locale saveLocale = conf.locale;
			
			// Older APIs swap the locale on the context's resources and restore it afterwards;
			// between the two updates, any other lookup on these resources resolves in the
			// temporary locale.
			conf.locale = locale;
			res.updateConfiguration(conf, null);
			str = res.getString(strId);
			
			//  restore previous locale
			conf.locale = saveLocale;
			res.updateConfiguration(conf, null);
		}
		return str;
	}

	public static String getSystemLanguageCode() {
		// System resources reflect the device setting rather than any locale applied to the app's
		// resources; on API 24 and later the first entry of the locale list is used.
		Resources res = Resources.getSystem();
		Configuration conf = res.getConfiguration();
		Locale l;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			l = conf.getLocales().get(0);
		} else {
			l = conf.locale;
		}
		return l.getLanguage();
	}
	
	@SuppressWarnings("deprecation")
	public static void setConfigLocale(Configuration conf, Locale locale) {
		// Changes the passed configuration in place, through setLocale on API 24 and later and
		// through the deprecated locale field before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			conf.setLocale(locale);
		} else {
			conf.locale = locale;
		}
	}
}
