/*
 * Holds integer identifiers as named constants. Nothing runs here except the static block that
 * assigns tvLanguage. Names are listed in character-code order, and values rise strictly along
 * that order with some numbers skipped, so no two fields share a value.
 */
package app.resources;

/**
 * Only static final int fields are declared, so callers read them through the class name.
 */
public final class ResourceIds {
	/**
	 * A field initialized with a literal is a constant variable. Other classes that read it embed
	 * the number when they are compiled, so after changing a value here those classes must be
	 * recompiled. Such fields can also serve as switch case labels.
	 */
	public static final int accessibility_action_clickable_span = 2131230726;
	public static final int accessibility_custom_action_0 = 2131230727;
	public static final int accessibility_custom_action_1 = 2131230728;
	public static final int accessibility_custom_action_10 = 2131230729;
	public static final int accessibility_custom_action_11 = 2131230730;
	public static final int accessibility_custom_action_12 = 2131230731;
	public static final int accessibility_custom_action_13 = 2131230732;
	public static final int accessibility_custom_action_14 = 2131230733;
	public static final int accessibility_custom_action_15 = 2131230734;
	public static final int accessibility_custom_action_16 = 2131230735;
	public static final int accessibility_custom_action_17 = 2131230736;
	public static final int accessibility_custom_action_18 = 2131230737;
	public static final int accessibility_custom_action_19 = 2131230738;
	public static final int accessibility_custom_action_2 = 2131230739;
	public static final int accessibility_custom_action_20 = 2131230740;
	public static final int accessibility_custom_action_21 = 2131230741;
	public static final int accessibility_custom_action_22 = 2131230742;
	public static final int accessibility_custom_action_23 = 2131230743;
	public static final int accessibility_custom_action_24 = 2131230744;
	public static final int accessibility_custom_action_25 = 2131230745;
	public static final int accessibility_custom_action_26 = 2131230746;
	public static final int accessibility_custom_action_27 = 2131230747;
	public static final int accessibility_custom_action_28 = 2131230748;
	public static final int accessibility_custom_action_29 = 2131230749;
	public static final int accessibility_custom_action_3 = 2131230750;
	public static final int accessibility_custom_action_30 = 2131230751;
	public static final int accessibility_custom_action_31 = 2131230752;
	/**
	 * _4 comes after _31 because names compare one character at a time and '3' sorts before '4'.
	 */
	public static final int accessibility_custom_action_4 = 2131230753;
	public static final int accessibility_custom_action_5 = 2131230754;
	public static final int accessibility_custom_action_6 = 2131230755;
	public static final int accessibility_custom_action_7 = 2131230756;
	public static final int accessibility_custom_action_8 = 2131230757;
	public static final int accessibility_custom_action_9 = 2131230758;
	/**
	 * action0 falls between the accessibility_ names and action_bar, since 'c' sorts before 't'
	 * and '0' before '_'.
	 */
	public static final int action0 = 2131230759;
	public static final int action_bar = 2131230760;
	public static final int action_bar_activity_content = 2131230761;
	public static final int action_bar_container = 2131230762;
	public static final int action_bar_root = 2131230763;
	public static final int action_bar_spinner = 2131230764;
	public static final int action_bar_subtitle = 2131230765;
	public static final int action_bar_title = 2131230766;
	public static final int action_container = 2131230767;
	public static final int action_context_bar = 2131230768;
	public static final int action_divider = 2131230769;
	public static final int action_image = 2131230770;
	public static final int action_menu_divider = 2131230771;
	public static final int action_menu_presenter = 2131230772;
	public static final int action_mode_bar = 2131230773;
	public static final int action_mode_bar_stub = 2131230774;
	public static final int action_mode_close_button = 2131230775;
	public static final int action_text = 2131230776;
	public static final int actions = 2131230777;
	public static final int activity_chooser_view_content = 2131230778;
	/**
	 * The number 2131230779 is skipped between activity_chooser_view_content and add. Gaps like
	 * this recur, for example before async, checkbox and content.
	 */
	public static final int add = 2131230780;
	public static final int alertTitle = 2131230781;
	public static final int async = 2131230784;
	public static final int blocking = 2131230786;
	public static final int bottom = 2131230787;
	public static final int browser_actions_header_text = 2131230788;
	public static final int browser_actions_menu_item_icon = 2131230789;
	public static final int browser_actions_menu_item_text = 2131230790;
	public static final int browser_actions_menu_items = 2131230791;
	public static final int browser_actions_menu_view = 2131230792;
	public static final int buttonPanel = 2131230793;
	public static final int cancel_action = 2131230794;
	public static final int checkbox = 2131230798;
	public static final int checked = 2131230799;
	public static final int chronometer = 2131230800;
	public static final int content = 2131230804;
	public static final int contentPanel = 2131230805;
	public static final int custom = 2131230806;
	public static final int customPanel = 2131230807;
	public static final int decor_content_parent = 2131230808;
	public static final int default_activity_button = 2131230809;
	public static final int dialog_button = 2131230810;
	public static final int edit_query = 2131230812;
	public static final int end = 2131230813;
	public static final int end_padder = 2131230814;
	public static final int expand_activities_button = 2131230815;
	public static final int expanded_menu = 2131230816;
	public static final int forever = 2131230820;
	public static final int group_divider = 2131230822;
	public static final int home = 2131230823;
	public static final int icon = 2131230825;
	public static final int icon_group = 2131230826;
	public static final int image = 2131230828;
	public static final int info = 2131230829;
	public static final int italic = 2131230830;
	public static final int left = 2131230831;
	public static final int line1 = 2131230832;
	public static final int line3 = 2131230833;
	/**
	 * listMode precedes list_item because uppercase 'M' has a lower character code than '_'.
	 */
	public static final int listMode = 2131230834;
	public static final int list_item = 2131230835;
	public static final int media_actions = 2131230837;
	public static final int message = 2131230838;
	public static final int multiply = 2131230840;
	public static final int none = 2131230842;
	public static final int normal = 2131230843;
	public static final int notification_background = 2131230844;
	public static final int notification_main_column = 2131230845;
	public static final int notification_main_column_container = 2131230846;
	public static final int off = 2131230847;
	public static final int on = 2131230848;
	public static final int parentPanel = 2131230849;
	public static final int progress_circular = 2131230850;
	public static final int progress_horizontal = 2131230851;
	public static final int radio = 2131230852;
	public static final int right = 2131230853;
	public static final int right_icon = 2131230854;
	public static final int right_side = 2131230855;
	public static final int screen = 2131230856;
	public static final int scrollIndicatorDown = 2131230857;
	public static final int scrollIndicatorUp = 2131230858;
	public static final int scrollView = 2131230859;
	public static final int search_badge = 2131230860;
	public static final int search_bar = 2131230861;
	public static final int search_button = 2131230862;
	public static final int search_close_btn = 2131230863;
	public static final int search_edit_frame = 2131230864;
	public static final int search_go_btn = 2131230865;
	public static final int search_mag_icon = 2131230866;
	public static final int search_plate = 2131230867;
	public static final int search_src_text = 2131230868;
	public static final int search_voice_btn = 2131230869;
	public static final int select_dialog_listview = 2131230870;
	public static final int shortcut = 2131230871;
	public static final int spacer = 2131230875;
	public static final int split_action_bar = 2131230876;
	public static final int src_atop = 2131230877;
	public static final int src_in = 2131230878;
	public static final int src_over = 2131230879;
	public static final int start = 2131230880;
	public static final int status_bar_latest_event_content = 2131230881;
	public static final int submenuarrow = 2131230882;
	public static final int submit_area = 2131230883;
	public static final int tabMode = 2131230884;
	public static final int tag_accessibility_actions = 2131230885;
	public static final int tag_accessibility_clickable_spans = 2131230886;
	public static final int tag_accessibility_heading = 2131230887;
	public static final int tag_accessibility_pane_title = 2131230888;
	public static final int tag_screen_reader_focusable = 2131230889;
	public static final int tag_transition_group = 2131230890;
	public static final int tag_unhandled_key_event_manager = 2131230891;
	public static final int tag_unhandled_key_listeners = 2131230892;
	public static final int text = 2131230893;
	public static final int text2 = 2131230894;
	/**
	 * textSpacerNoButtons follows text2 because '2' sorts before 'S'.
	 */
	public static final int textSpacerNoButtons = 2131230895;
	public static final int textSpacerNoTitle = 2131230896;
	public static final int time = 2131230897;
	public static final int title = 2131230898;
	public static final int titleDividerNoCustom = 2131230899;
	public static final int title_template = 2131230900;
	public static final int top = 2131230901;
	public static final int topPanel = 2131230902;
	/**
	 * Declared blank and assigned in the static block, so this is not a constant variable. Readers
	 * fetch it at run time, which triggers class initialization, and it cannot be a switch case
	 * label or an annotation element. Its value 2131230903 fills the slot between topPanel and
	 * unchecked.
	 */
	public static final int tvLanguage;
	public static final int unchecked = 2131230904;
	public static final int uniform = 2131230905;
	public static final int up = 2131230906;
	/**
	 * wrap_content carries the highest value in the class, 2131230909.
	 */
	public static final int wrap_content = 2131230909;

	static {
		// A blank static final must be assigned exactly once during static initialization.
		// Dropping this assignment or adding a second one fails to compile.
		tvLanguage = 2131230903;
	}
}
