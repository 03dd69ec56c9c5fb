/*
 * Plain stand-in for the native renderer library the game calls. It draws nothing; it keeps the
 * state the game reads back: screen fields, sprite/shard/font/string sizes, the camera stack,
 * the clear colour and the run flags the activity checks.
 */
package mobi.tepexob.gamelib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import app.graphics.atlas.Camera;
import app.resources.IntRect;

public class GLView {

	public static Context context;
	public static Activity x;
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor preferencesEditor;
	public static Random random = new Random();
	public static int screenWidth, screenHeight, viewWidth, viewHeight;
	public static float u, v;
	public static Camera baseCamera, camera;
	public static int clearColor;
	public static boolean running = true, restartRequired, quitRequested;

	private static final LinkedList<Camera> cameras = new LinkedList<Camera>();

	/** One handle table: sprites, shards, lines, fonts and strings. */
	private static class Obj {
		float anchorX, anchorY, width, height, scale = 1f;
		int color = 0xFFFFFFFF;
		float[] glyphWidths;
		float glyphHeight, lineSpacing, spaceWidth;
		int[][] lines;
		Obj font;
	}

	private static final Map<Long, Obj> objects = new ConcurrentHashMap<Long, Obj>();
	private static long nextHandle = 1;

	private static synchronized long add(Obj o) {
		objects.put(nextHandle, o);
		return nextHandle++;
	}

	private static Obj get(long h) {
		return objects.get(h);
	}

	private static long newDrawable(float anchorX, float anchorY) {
		Obj o = new Obj();
		o.anchorX = anchorX;
		o.anchorY = anchorY;
		return add(o);
	}

	// size = bounding box of the first n (x, y) points
	private static void setBounds(long h, float[] xy, int n) {
		float minX = xy[0], maxX = xy[0], minY = xy[1], maxY = xy[1];
		for (int i = 1; i < n; i++) {
			minX = Math.min(minX, xy[i * 2]); maxX = Math.max(maxX, xy[i * 2]);
			minY = Math.min(minY, xy[i * 2 + 1]); maxY = Math.max(maxY, xy[i * 2 + 1]);
		}
		Obj o = get(h);
		o.width = maxX - minX;
		o.height = maxY - minY;
	}

	public static int HSV2RGB(float h, float s, float v) {
		h = ((h % 360f) + 360f) % 360f / 60f;
		s /= 100f;
		v /= 100f;
		int i = (int) h % 6;
		float f = h - (int) h;
		float[] c = { v, v * (1 - s * f), v * (1 - s), v * (1 - s), v * (1 - s * (1 - f)), v };
		return (Math.round(c[i] * 255) << 16) | (Math.round(c[(i + 4) % 6] * 255) << 8) | Math.round(c[(i + 2) % 6] * 255);
	}

	// sprites
	public static long Sprite2DNew(float anchorX, float anchorY) { return newDrawable(anchorX, anchorY); }
	public static void Sprite2DFree(long h) { objects.remove(h); }
	public static void Sprite2DSetTextureAtlas(long h, int texId, int region, float[] rect, int texW, int texH) {
		get(h).width = rect[2] - rect[0];
		get(h).height = rect[3] - rect[1];
	}
	public static void Sprite2DSetTextureAtlasFlip(long h, int texId, int region, boolean fx, boolean fy, float[] rect, int texW, int texH) {
		Sprite2DSetTextureAtlas(h, texId, region, rect, texW, texH);
	}
	public static float Sprite2DWidth(long h) { return get(h).width; }
	public static float Sprite2DHeight(long h) { return get(h).height; }
	public static float Sprite2DGetWidthScaled(long h) { return get(h).width * get(h).scale; }
	public static float Sprite2DGetHeightScaled(long h) { return get(h).height * get(h).scale; }
	public static float Sprite2DGetScale(long h) { return get(h).scale; }
	public static void Sprite2DSetScale(long h, float scale) { get(h).scale = scale; }
	public static void Sprite2DSetColorOne(long h, int color) { get(h).color = color; }
	// a colour rect {0, 0, w, h} gives the sprite its size
	public static void Sprite2DSetColorOneVerts(long h, float[] pos, int color) {
		Sprite2DSetColors(h, pos, new int[] { color }, 1f);
	}
	public static void Sprite2DSetColors(long h, float[] pos, int[] colors, float alpha) {
		if (pos != null) setBounds(h, pos, 2);
		get(h).color = colors[0];
	}
	public static void Sprite2DDraw(long h, float x, float y) {}
	public static void Sprite2DDrawRot(long h, float x, float y, float angle) {}

	// shards
	public static long Shard2DNew(float anchorX, float anchorY) { return newDrawable(anchorX, anchorY); }
	public static void Shard2DSetTextureAtlas(long h, int texId, int region, float[] xy, int texW, int texH) {
		setBounds(h, xy, 4);
	}
	public static void Shard2DSetTextureAtlasFlip(long h, int texId, int region, boolean fx, boolean fy, float[] xy, int texW, int texH) {
		setBounds(h, xy, 4);
	}
	public static void Shard2DSetTextureAtlasNVerts(long h, int texId, int region, int n, float[] xy, int texW, int texH) {
		setBounds(h, xy, n);
	}
	public static float Shard2DWidth(long h) { return Sprite2DWidth(h); }
	public static float Shard2DHeight(long h) { return Sprite2DHeight(h); }
	public static float Shard2DGetWidthScaled(long h) { return Sprite2DGetWidthScaled(h); }
	public static float Shard2DGetHeightScaled(long h) { return Sprite2DGetHeightScaled(h); }
	public static void Shard2DSetScale(long h, float scale) { Sprite2DSetScale(h, scale); }
	public static void Shard2DSetColorOne(long h, int color) { Sprite2DSetColorOne(h, color); }
	public static void Shard2DSetColors(long h, float[] pos, int[] colors, float alpha) { Sprite2DSetColors(h, pos, colors, alpha); }

	// lines
	public static long Line2DNew(float width) { return newDrawable(0, 0); }
	public static void Line2DSetLine(long h, float x1, float y1, float x2, float y2) {}
	public static void Line2DSetColorOne(long h, int color) { get(h).color = color; }
	public static void Line2DSetLineWidth(long h, float width) {}
	public static void Line2DDraw(long h, float x, float y) {}

	// fonts: glyph 0 is the space, glyph i > 0 is cells[i - 1]
	public static long MyFontNew(int charCount, long[] cells, float lineSpacing, int color, int spaceWidth) {
		Obj f = new Obj();
		f.glyphWidths = new float[charCount];
		f.glyphWidths[0] = spaceWidth;
		for (int i = 1; i < charCount; i++) {
			f.glyphWidths[i] = get(cells[i - 1]).width;
			f.glyphHeight = Math.max(f.glyphHeight, get(cells[i - 1]).height);
		}
		f.lineSpacing = lineSpacing;
		f.spaceWidth = spaceWidth;
		f.color = color;
		return add(f);
	}
	public static void MyFontFree(long h) { objects.remove(h); }
	private static float fontHeight(Obj f, float scale) { return (f.glyphHeight + f.lineSpacing) * scale; }
	private static float symbolWidth(Obj f, int index, float scale) {
		return index < 0 || index >= f.glyphWidths.length ? 0f : f.glyphWidths[index] * scale;
	}
	public static float MyFontGetHeight(long h, float scale) { return fontHeight(get(h), scale); }
	public static float MyFontGetSymbolWidth(long h, int index, float scale) { return symbolWidth(get(h), index, scale); }

	// strings: glyph-index lines of one font at one scale
	public static long MyStringNew(int[][] lines, long font, int cursor, float scale, float spacing, int justify) {
		Obj s = new Obj();
		s.lines = lines;
		s.font = get(font);
		s.scale = scale;
		return add(s);
	}
	public static void MyStringFree(long h) { objects.remove(h); }
	public static void MyStringSetScale(long h, float scale) { get(h).scale = scale; }
	public static void MyStringSetColor(long h, int color) { get(h).color = color; }
	public static float MyStringGetWidthLine(long h, int line) {
		Obj s = get(h);
		float w = 0;
		if (line >= 0 && line < s.lines.length)
			for (int g : s.lines[line]) w += symbolWidth(s.font, g, s.scale);
		return w;
	}
	public static float MyStringGetWidthMax(long h) {
		float w = 0;
		for (int i = 0; i < get(h).lines.length; i++) w = Math.max(w, MyStringGetWidthLine(h, i));
		return w;
	}
	public static float MyStringGetHeightLine(long h) { return fontHeight(get(h).font, get(h).scale); }
	public static float MyStringGetHeightAll(long h) { return get(h).lines.length * MyStringGetHeightLine(h); }
	public static void MyStringDrawLine(long h, float x, float y, int line, int gravity) {}
	public static void MyStringDrawLineNChars(long h, float x, float y, int line, int gravity, int chars) {}
	public static void MyStringDrawLinesAll(long h, float x, float y, int gravity) {}

	// shader programs
	public static void ProgramInitShadersProgram(int pos, int texCoord, int color, int useTex, int mvp,
			int time, int param1, int param2, int vertId, int vec2) {}
	public static void ProgramSetVertexesTrans(float[] matrix) {}
	public static void ProgramResetLastBindedTextureID() {}
	public static void ProgramSetTime(float time) {}
	public static void ProgramSetParam1(float value) {}
	public static void ProgramSetParam2(float value) {}

	// camera stack
	public static void pushCamera(Camera c) { cameras.push(camera == null ? baseCamera : camera); camera = c; }
	public static void popCamera() { camera = cameras.pop(); }
	public static void setCamera(Camera c) { pushCamera(c); }
	public static void restoreCamera() { popCamera(); }
	public static void resetCamera() { cameras.clear(); camera = baseCamera; }

	// clipping
	public static void setClipRect(IntRect rect) {}
	public static void resetClip() {}
	public static boolean beginClip(IntRect rect) { return true; }
	public static void endClip() {}

	public static void setClearColor(int color) { clearColor = color; }

	// run flags the activity reads
	public static void setRunning(boolean run) { running = run; }
	public static void quit(boolean flag) { quitRequested = true; }
	public static void setRestartRequired(boolean required) { restartRequired = required; }
}
