package app.ui.lang;

public final class AdState {
	// wins and breaks between two ads; 0 = off (the ad service is not part of this build)
	public static int winInterval, breakInterval;
}
