package app.ui.lang;

/**
 * An error of the game, told by its group and code.
 */
public class GameException extends RuntimeException {
	public final int group;
	public final int code;

	public GameException(final int group, final int code) {
		this(group, code, null);
	}

	public GameException(final int group, final int code, final String message) {
		// The message reads "3.7", or "3.7: text" when a message is given.
		super(group + "." + code + (message == null ? "" : ": " + message));
		this.group = group;
		this.code = code;
	}
}
