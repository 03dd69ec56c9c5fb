/*
 * Names integer identifiers for text entries in two forms. Fields with a literal initializer are
 * constant variables, while the rest are blank finals that the static block fills in declaration
 * order. Names follow character-code order, and values rise strictly along it with gaps, for
 * example dlg_exit_confirm 2131623985 and then dlg_to_market_msg1 2131623993.
 */
package app.resources;

public final class StringIds {
	/**
	 * These literal fields are embedded in the classes that read them at compile time, so changing
	 * one requires recompiling those readers.
	 */
	public static final int abc_action_bar_home_description = 2131623936;
	public static final int abc_action_bar_up_description = 2131623937;
	public static final int abc_action_menu_overflow_description = 2131623938;
	public static final int abc_action_mode_done = 2131623939;
	public static final int abc_activity_chooser_view_see_all = 2131623940;
	public static final int abc_activitychooserview_choose_application = 2131623941;
	public static final int abc_capital_off = 2131623942;
	public static final int abc_capital_on = 2131623943;
	public static final int abc_menu_alt_shortcut_label = 2131623944;
	public static final int abc_menu_ctrl_shortcut_label = 2131623945;
	public static final int abc_menu_delete_shortcut_label = 2131623946;
	public static final int abc_menu_enter_shortcut_label = 2131623947;
	public static final int abc_menu_function_shortcut_label = 2131623948;
	public static final int abc_menu_meta_shortcut_label = 2131623949;
	public static final int abc_menu_shift_shortcut_label = 2131623950;
	public static final int abc_menu_space_shortcut_label = 2131623951;
	public static final int abc_menu_sym_shortcut_label = 2131623952;
	public static final int abc_prepend_shortcut_label = 2131623953;
	public static final int abc_search_hint = 2131623954;
	public static final int abc_searchview_description_clear = 2131623955;
	public static final int abc_searchview_description_query = 2131623956;
	public static final int abc_searchview_description_search = 2131623957;
	public static final int abc_searchview_description_submit = 2131623958;
	public static final int abc_searchview_description_voice = 2131623959;
	public static final int abc_shareactionprovider_share_with = 2131623960;
	public static final int abc_shareactionprovider_share_with_application = 2131623961;
	public static final int abc_toolbar_collapse_description = 2131623962;
	/**
	 * The value comes from the static block, so it is read at run time and cannot be a case label.
	 * 2131623963 there follows abc_toolbar_collapse_description directly.
	 */
	public static final int ageMsg;
	public static final int ageTitle;
	public static final int alphabet_com;
	public static final int alphabet_loc;
	public static final int cancel;
	/**
	 * An inline literal among blank finals. Its 2131623973 sits between cancel at 2131623972 and
	 * crash_toast_text at 2131623974, both set in the static block.
	 */
	public static final int common_google_play_services_unknown_issue = 2131623973;
	public static final int crash_toast_text;
	public static final int dialog_confirm_lang_msg;
	public static final int dialog_confirm_lang_title;
	public static final int dialog_noinet_msg1;
	public static final int dialog_noinet_msg2;
	public static final int dialog_noinet_title;
	public static final int digits_com;
	public static final int dlg_exit_confirm;
	public static final int dlg_to_market_msg1;
	public static final int dlg_to_market_msg2;
	public static final int dlg_to_market_title;
	public static final int exit;
	public static final int later;
	public static final int loading;
	public static final int no;
	public static final int ok;
	public static final int open;
	public static final int play;
	public static final int policyAccept;
	public static final int policyBtn;
	public static final int policyDesc;
	/**
	 * s1 through s7 take the consecutive values 2131624022 to 2131624028.
	 */
	public static final int s1 = 2131624022;
	public static final int s2 = 2131624023;
	public static final int s3 = 2131624024;
	public static final int s4 = 2131624025;
	public static final int s5 = 2131624026;
	public static final int s6 = 2131624027;
	public static final int s7 = 2131624028;
	public static final int search_menu_title = 2131624029;
	public static final int sets;
	public static final int status_bar_notification_info_overflow = 2131624051;
	public static final int symbols_com;
	public static final int symbols_loc;
	public static final int symbols_spec;
	public static final int termsBtn;
	public static final int update;
	public static final int waiting;
	public static final int yes;

	static {
		// Every blank final declared above needs exactly one assignment here. A new blank field
		// without a line here, or with a second assignment, fails to compile.
		ageMsg = 2131623963;
		ageTitle = 2131623964;
		alphabet_com = 2131623965;
		alphabet_loc = 2131623966;
		cancel = 2131623972;
		crash_toast_text = 2131623974;
		dialog_confirm_lang_msg = 2131623975;
		dialog_confirm_lang_title = 2131623976;
		dialog_noinet_msg1 = 2131623978;
		dialog_noinet_msg2 = 2131623979;
		dialog_noinet_title = 2131623980;
		digits_com = 2131623984;
		dlg_exit_confirm = 2131623985;
		dlg_to_market_msg1 = 2131623993;
		dlg_to_market_msg2 = 2131623994;
		dlg_to_market_title = 2131623995;
		exit = 2131623996;
		later = 2131623999;
		loading = 2131624000;
		no = 2131624010;
		ok = 2131624011;
		open = 2131624012;
		play = 2131624015;
		policyAccept = 2131624016;
		policyBtn = 2131624017;
		policyDesc = 2131624018;
		sets = 2131624032;
		symbols_com = 2131624052;
		symbols_loc = 2131624053;
		symbols_spec = 2131624054;
		termsBtn = 2131624055;
		update = 2131624056;
		waiting = 2131624057;
		// yes takes 2131624058, the highest value in the class.
		yes = 2131624058;
	}
}
