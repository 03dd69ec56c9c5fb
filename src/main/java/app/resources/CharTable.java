package app.resources;

/**
 * Adding a character means adding its partner at the same index of the other string.
 */
public final class CharTable {
	/**
	 * Pairs of equivalent characters: the char at index i of one string stands in for the char at
	 * index i of the other when a font lacks it.
	 */
	public static final String[] equivalents = {
		"àáâäãåèéêëìíîïòóôöõùúûüñçÀÁÂÄÃÅÈÉÊËÌÍÎÏÒÓÔÖÕÙÚÛÜÑÇ",
		"aaaaaaeeeeiiiiooooouuuuncAAAAAAEEEEIIIIOOOOOUUUUNC"
	};
}
