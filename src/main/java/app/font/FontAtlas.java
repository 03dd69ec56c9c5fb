/*
 * Builds a font as a set of texture regions plus a native font object, using per-font static
 * tables indexed by fontIndex. One constructor loads a ready texture and reads line spacing, space
 * width and the character list from a text file beside it. The other renders a TrueType asset into
 * a bitmap of the table's width and height, searching for the largest text size whose glyphs pack
 * into it, then uploads the bitmap and rebuilds the atlas regions in packing order. Both end in
 * layoutChars, which binds one sprite per region and passes their handles to GLView.MyFontNew;
 * finalize frees that native font.
 */
package app.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;

import app.resources.Units;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureAtlas;
import app.graphics.atlas.TextureManager;
import app.ui.lang.GameException;
import common.lang.text.util.PathUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import mobi.tepexob.gamelib.GLView;

public class FontAtlas {

	/**
	 * Pixel gap left between neighbouring glyphs in a row and between rows.
	 */
	private static final int PADDING = 1;

	/**
	 * Tables indexed by fontIndex, which must be filled before either constructor runs.
	 */
	public static String[] fontNames;
	public static int[] fontTypes;
	public static boolean[] bold;
	public static int[] widths; // resulting atlas image width
	public static int[] heights; // atlas image height

	public int fontIndex;
	public final int iAtlas; // texture atlas handle
	public String charset;
	public long nativeHandle;
	public float lineSpacing;
	public int spaceWidth;

	public int charCount;
	public Sprite[] cells;

	public static boolean fallback;

	public FontAtlas(int fontIndex) {
		this.fontIndex = fontIndex;
		if(fallback) iAtlas = TextureManager.loadAjpTexture(fontNames[fontIndex]);
		else iAtlas = TextureManager.loadPngTexture(fontNames[fontIndex]);
		byte[] textData = Units.readFileOrNull(fontNames[this.fontIndex] + ".cs", 0);
		String text;
		try {
			text = new String(textData, new StringBuilder().append("FTU").reverse().toString() + "-8");
		} catch(UnsupportedEncodingException ex) {
			Logger.getLogger(FontAtlas.class.getName()).log(Level.SEVERE, null, ex);
			text = "";
		}
		String[] lines = text.replaceAll("\r", "").split("\n");
		lineSpacing = Float.valueOf(lines[0]);
		spaceWidth = Integer.valueOf(lines[1]);
		charset = PathUtil.builder(" ").append(lines[2]).toString();
		layoutChars();
	}

	public final void layoutChars() {
		charCount = charset.length();
		// Cells are made for all but one character of charset, and cell i is bound to atlas region
		// i.
		int[] widths = new int[charCount - 1];
		cells = new Sprite[charCount - 1];
		long[] cellPointers = new long[charCount - 1];
		for(int i = 0; i<(charCount - 1); i++) {
			cells[i] = new Sprite(0,0);
			cells[i].setTextureAtlas(iAtlas, i);
			cells[i].setColor(Color.WHITE);
			widths[i] = (int) cells[i].getWidth();
			cellPointers[i] = cells[i].handle;
		}
		cells[0].getHeight();

		nativeHandle = GLView.MyFontNew(charCount, cellPointers, lineSpacing, Color.WHITE, spaceWidth);
	}

	@Override
	public void finalize() throws Throwable {
		GLView.MyFontFree(nativeHandle);
		super.finalize();
	}

	public class Glyph implements Comparable {

		public char[] chars;
		public float width;

		public Glyph(char character, float width) {
			this.chars = new char[1];
			this.chars[0] = character;
			this.width = width;
		}

		// We sort glyphs by width, descending.
		@Override
		public int compareTo(Object o) {
			// Equal widths give 0, and Collections.sort is stable, so glyphs of the same width
			// keep their charset order.
			Glyph that = (Glyph) o;
			if (this.width > that.width) {
				return -1;
			} else if (this.width < that.width) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	public FontAtlas(int fontIndex, String charset) {
		// Created once and then shared by later instances through the static field.
		if(sByWidthDesc == null) {
			sByWidthDesc = new Comparator() {
				@Override
				public int compare(Object a, Object b) {
					return ((Glyph) a).compareTo((Glyph) b);
				}
			};
		}
		this.fontIndex = fontIndex;
		boolean isBold = bold[fontIndex];
		int ftWidth = widths[fontIndex];
		int ftHeight = heights[fontIndex];
		if(charset != null && !charset.isEmpty()) {

			// initial requested font size
			int requestedFontSize = (int) Math.pow(2, 5);
			int chosenFontSize = 0;
			float ascent = 0.f;
			ArrayList<Glyph> layoutGlyphs = null;

			Typeface typeface = Typeface.createFromAsset(GLView.context.getAssets(), fontNames[fontIndex] + ".ttf");
			if(isBold) {
				typeface = Typeface.create(typeface, Typeface.BOLD);
			}

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTypeface(typeface);

			Paint.FontMetrics metrics = null;
			char[] charArray = new char[ charset.length() ];
			charset.getChars( 0, charArray.length, charArray, 0 );

			// Searches text sizes by halving steps: each pass tries requestedFontSize, then raises
			// it by step if the glyphs packed or lowers it if not, with step 16, 8, 4, 2, 1, and
			// the final pass (step 0) only tests. For example, 32 fits, 48 fails, 40 fits, 44
			// fails, 42 fits and 43 fails, which leaves chosenFontSize at 42; tried sizes stay
			// within 1 to 63.
			for(int p = 4; p >= -1; --p) {
				int step = (int) Math.pow(2, p);
				paint.setTextSize(requestedFontSize);
				metrics = paint.getFontMetrics();
				ascent = (float) Math.ceil(Math.abs(metrics.top) + Math.abs(metrics.bottom));
				float[] charWidths = new float[charArray.length];
				paint.getTextWidths(charArray, 0, charArray.length, charWidths);
				ArrayList<Glyph> glyphs = new ArrayList<Glyph>(charArray.length);
				for(int i = 0; i < charArray.length; i++) {
					glyphs.add(new Glyph(charArray[i], charWidths[i]));
				}
				Collections.sort(glyphs, sByWidthDesc);
				// To know what we need to draw.
				ArrayList<Glyph> remainingGlyphs = new ArrayList<Glyph>(glyphs);
				int x = 0;
				float y = 0;
				// The first row must fit the height as well.
				boolean trialPacked = ascent <= ftHeight;
				// remainingGlyphs never shrinks, so the loop ends only by a break, either with all
				// glyphs placed or with the rows overflowed.
				while(remainingGlyphs.size() > 0) {
					// Pick the first glyph that fits the location.
					Glyph nextGlyph = glyphs.get(0);
					int nextIndex = 0;
					// Glyphs are sorted widest first; when the widest one left overruns the row,
					// findFitIndex takes the widest that still fits, and a new row starts only
					// when none does. With ftWidth 64 and x 50, a 20-pixel glyph gives way to the
					// first one of at most 14 pixels.
					if(x + nextGlyph.width > ftWidth) {
						nextIndex = findFitIndex(glyphs, ftWidth - x);
						if(nextIndex != -1) {
							nextGlyph = glyphs.get(nextIndex);
						} else {
							y += ascent + PADDING;
							if(y + ascent > ftHeight) {
								trialPacked = false;
								break;
							}
							nextGlyph = glyphs.get(0);
							nextIndex = 0;
							x = 0;
						}
					}
					x = Double.valueOf(Math.ceil(x + nextGlyph.width + PADDING)).intValue();
					// Remove just packed glyph.
					glyphs.remove(nextIndex);
					if(glyphs.isEmpty()) {
						break;
					}
				}

				// The last size that packed wins, and its untouched sorted copy becomes the
				// drawing order.
				if(trialPacked) {
					chosenFontSize = requestedFontSize;
					layoutGlyphs = remainingGlyphs;
				}
				if(p >= 0)
					requestedFontSize += (trialPacked) ? step : -step;
			}
			// After a failing last trial the paint still holds that size, so it and ascent are
			// reset to the chosen size, which spaceWidth below also uses.
			if(chosenFontSize != requestedFontSize) {
				paint.setTextSize(chosenFontSize);
				metrics = paint.getFontMetrics();
				ascent = (float) Math.ceil(Math.abs(metrics.top) + Math.abs(metrics.bottom));
			}

			Bitmap image = Bitmap.createBitmap(ftWidth, ftHeight, Bitmap.Config.ARGB_8888);
			Canvas imageCanvas = new Canvas(image);
			Rect clip = new Rect(0, 0, imageCanvas.getWidth(), imageCanvas.getHeight());
			ArrayList<Rect> glyphsRects = new ArrayList<Rect>(charArray.length);
			ArrayList<Character> glyphsChars = new ArrayList<Character>(charArray.length);

			int x = 0;
			float y = 0;
			// Replays the accepted trial with the same widths and ascent, so glyphs land where
			// that trial placed them.
			while(layoutGlyphs.size() > 0) {
				// Pick the first glyph that fit the location and draw it.
				Glyph nextGlyph = layoutGlyphs.get(0);
				int nextIndex = 0;
				if(x + nextGlyph.width > ftWidth) {
					nextIndex = findFitIndex(layoutGlyphs, ftWidth - x);
					if(nextIndex != -1) {
						nextGlyph = layoutGlyphs.get(nextIndex);
					} else {
						y += ascent + PADDING;
						if(y + ascent > ftHeight) {
							throw new GameException(10, 1);
						}
						nextGlyph = layoutGlyphs.get(0);
						nextIndex = 0;
						x = 0;
					}
				}
				// draw glyph to image here
				Rect glyphRect = new Rect(x, (int)y, Double.valueOf(Math.ceil(x + nextGlyph.width)).intValue(), (int)(y + ascent));
				if(Build.VERSION.SDK_INT >= 26) {
					imageCanvas.save();
				}
				imageCanvas.clipRect(glyphRect);
				paint.setColor(Color.WHITE);
				// metrics.top is negative, so the baseline sits its magnitude below the row top
				// and the tallest glyph starts at y.
				imageCanvas.drawText(nextGlyph.chars, 0, 1, x, y - metrics.top, paint);
				if(Build.VERSION.SDK_INT >= 26) {
					imageCanvas.restore();
				}
				glyphsRects.add(glyphRect);
				glyphsChars.add(nextGlyph.chars[0]);
				x = Double.valueOf(Math.ceil(x + nextGlyph.width)).intValue() + PADDING;
				layoutGlyphs.remove(nextIndex);
				if(layoutGlyphs.isEmpty()) {
					break;
				}
				// Restores the whole-bitmap clip before the next glyph; below API 26 this uses
				// Region.Op.REPLACE.
				if(Build.VERSION.SDK_INT >= 26) {
					imageCanvas.save();
					imageCanvas.clipRect(clip);
					imageCanvas.restore();
				} else {
					imageCanvas.clipRect(clip, Region.Op.REPLACE);
				}
			}

			this.iAtlas = TextureManager.loadBitmapTexture(fontNames[fontIndex] + ".ttf", image, false, true);
			image.recycle();

			TextureAtlas atlas = TextureManager.getAtlas(this.iAtlas);

			if(atlas.regions.length > 0) {
				ArrayList<TextureAtlas.Region> list = new ArrayList<TextureAtlas.Region>(atlas.regionCount);
				list.addAll(Arrays.asList(atlas.regions));
				// drop the atlas's first region
				list.remove(0);
				atlas.regions = new TextureAtlas.Region[--atlas.regionCount];
				for(int i = 0; i < atlas.regionCount; i++) {
					atlas.regions[i] = list.get(i);
				}
			}

			StringBuilder sb = new StringBuilder();
			// Regions are appended in packing order, widest first, and sb collects the characters
			// in the same order as the regions appended for them.
			for(int i = 0; i<(charArray.length); i++) {
				Rect rect = glyphsRects.get(i);
				if(rect != null) {
					TextureAtlas.Region[] newTexRegions = new TextureAtlas.Region[atlas.regionCount + 1];
					System.arraycopy(atlas.regions, 0, newTexRegions, 0, atlas.regionCount);

					newTexRegions[atlas.regionCount] = new TextureAtlas.Region(rect.left, rect.top, rect.width(), rect.height());
					atlas.regions = newTexRegions;
					atlas.regionCount++;
				}
				sb.append(glyphsChars.get(i));
			}
			// The space width is the space advance at the chosen size, truncated to int.
			this.lineSpacing = 0;

            float[] spaceWidths = new float[1];

            paint.getTextWidths(" ", spaceWidths);

            this.spaceWidth = (int) spaceWidths[0];

			this.charset = PathUtil.builder(" ").append(sb.toString()).toString();
			layoutChars();

		} else {
			throw new GameException(10, 0);
		}
	}

	public static Comparator<Glyph> sByWidthDesc;

	/**
	 * Returns the first glyph no wider than width, or -1; on the width-descending list that is the
	 * widest one that fits.
	 */
	public final int findFitIndex(ArrayList<Glyph> glyphs, float width) {
		for(int i = 0; i < glyphs.size(); i++) {
			if(glyphs.get(i).width <= width) {
				return i;
			}
		}
		return -1;
	}
}
