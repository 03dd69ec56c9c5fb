package app.resources;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import app.puzzle.AppSettings;
import mobi.tepexob.gamelib.GLView;

/**
 * Unit conversions and small static helpers. Layout units are screen pixels times BASE; BASE is 1,
 * so unitsToPixels/toPixels and pixelsToUnits/scale/fromPixels are inverse pairs and every caller
 * stays consistent.
 */
public final class Units {
	public static final float BASE = 1.0f;

	// asset bytes, or null when the asset is missing
	public static byte[] readFileOrNull(final String path, final int mode) {
		try {
			final InputStream in = GLView.context.getAssets().open(path);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			int n;
			// Reads until end of stream, so the asset size need not be known in advance.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static float toPixels(final float units) {
		return units * BASE;
	}

	public static float fromPixels(final float px) {
		return px / BASE;
	}

	public static float unitsToPixels(final float units) {
		return units * BASE;
	}

	public static float pixelsToUnits(final float px) {
		return px / BASE;
	}

	public static float scale(final float px) {
		return px / BASE;
	}

	public static float dpToPx(final float dp) {
		// Uses the system display metrics, not those of a context.
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	public static float mmToPx(final float mm) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, Resources.getSystem().getDisplayMetrics());
	}

	// text height for a screen of the given height: a 25th of it
	public static float fontSize(final int screenHeight) {
		// An 800 px screen gives 32.
		return fromPixels(screenHeight / 25.0f);
	}

	// hue in degrees, saturation and value in percent; RGB with alpha 0
	public static int hsvToColor(final float h, final float s, final float v) {
		// The mask drops alpha: h 0, s 100, v 100 give 0xFF0000.
		return Color.HSVToColor(new float[] { h, s / 100.0f, v / 100.0f }) & 0xFFFFFF;
	}

	// hue 0..360, saturation and value 0..1
	public static float[] colorToHsv(final int color) {
		final float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv;
	}

	// the angle moved into [base, base + 360)
	public static double normalizeAngle(final double angle, final int base) {
		// Java's % keeps the dividend's sign, so the step below is needed. Angle -90, base 0: -90
		// becomes 270. Angle 190, base -180: 10, so -170.
		double a = (angle - base) % 360.0;
		if (a < 0) {
			a += 360.0;
		}
		return a + base;
	}

	// whole cells of the given size that fit into length
	public static int cellCount(final int length, final int cell) {
		// Integer division: 100 / 30 gives 3. A cell of 0 throws ArithmeticException.
		return length / cell;
	}

	// locale-independent, since the text goes into shader source
	public static String formatFloat(final float v, final int digits) {
		// Always a dot as decimal separator: 0.5 with 3 digits gives "0.500".
		return String.format(Locale.US, "%." + digits + "f", v);
	}

	/**
	 * True when packageName is installed on the device.
	 */
	public static boolean isPackageInstalled(final AppSettings context, final String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static byte[] decrypt(final byte[] data, final int key) {
		// The encrypted tables are not decoded here.
		return null;
	}
}
