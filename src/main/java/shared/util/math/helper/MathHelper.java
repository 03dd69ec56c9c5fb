package shared.util.math.helper;

public final class MathHelper {
	// (a - b) * t + c: with a = end, b = c = start this is the point at t between start and end
	public static float interpolate(final float a, final float b, final float t, final float c) {
		// a = 10, b = c = 0, t = 0.25 gives 2.5.
		return (a - b) * t + c;
	}
}
