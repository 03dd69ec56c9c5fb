package app.resources;

/**
 * Layout resource ids in the 0xPPTTEEEE layout; 2131427392 is 0x7F0B0040, pinned in
 * res/values/public.xml.
 */
public final class LayoutIds {
	/**
	 * Must stay equal to the id pinned in res/values/public.xml.
	 */
	public static final int list_item_languages = 2131427392;
}
