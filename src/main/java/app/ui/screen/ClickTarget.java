package app.ui.screen;

/**
 * Receiver assigned by {@link ActionDispatcher} to menu items that have none.
 */
public interface ClickTarget {

}
