/*
 * Loads the level list from a bundled JSON file, builds a fixed grid of jigsaw stages for each
 * mode, and keeps the player's progress in SharedPreferences. It also renders each stage's picture
 * into OpenGL textures and cuts them into pieces. All state is static and shared: loadLevels must
 * run first, because it fills stages, currentIndex, solvedIndices, prefs and the stat editor that
 * the other methods read. Each Stage seeds its edge shapes from its own inputs, so the same stage
 * always gets the same piece outlines, and buildMosaic then draws pieces from those edges.
 */
package app.board;

import static android.opengl.GLES20.*;
import static mobi.tepexob.gamelib.GLView.Sprite2DDraw;
import static mobi.tepexob.gamelib.GLView.Sprite2DDrawRot;
import static mobi.tepexob.gamelib.GLView.Sprite2DSetColors;
import static mobi.tepexob.gamelib.GLView.random;
import static mobi.tepexob.gamelib.GLView.setClearColor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.audio.SoundManager;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureAtlas;
import app.graphics.atlas.TextureManager;
import app.puzzle.AppSettings;
import app.resources.GameActivity;
import app.resources.Units;
import app.ui.lang.AdState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LevelManager {
	/**
	 * One JSON level entry; a missing required key becomes an ArithmeticException instead of a
	 * JSONException, so callers handle a single exception type.
	 */
	public static class LevelInfo {
		public final int[] levelValues;
		public final String atlas;
		public final String name;
		public final int color;

		public LevelInfo(JSONObject inf) {
			int lev = 0;

			// The "id" value is thrown away; only its presence is required.
			try {
				inf.getInt("id");
			} catch (JSONException e1) {
				throw new ArithmeticException();
			}

			String atlas = null;

			try {
				atlas = inf.getString("atlas");
			} catch (JSONException e) {
				throw new ArithmeticException();
			}

			// Same as "id": checked for presence only, never stored.
			try {
				inf.getString("land");
			} catch (JSONException e) {
				throw new ArithmeticException();
			}

			int bgcol = 0;

			// The "bc" field is read as a base-16 string, for example "336699".
			try {
				bgcol = Integer.parseInt(inf.getString("bc"), 16);
			} catch (JSONException e) {
				throw new ArithmeticException();
			}

			String name = null;

			// "name" is optional; a missing key leaves it null, and the constructor falls back to
			// the atlas name below.
			try {
				name = inf.getString("name");
			} catch (JSONException e) {
			}

			try {
				lev = inf.getInt("lev");
			} catch (JSONException e) {
				throw new ArithmeticException();
			}

			this.atlas = atlas;
			// Forces full alpha, so "336699" becomes 0xff336699.
			this.color = bgcol | 0xff000000;

			this.name = name != null ? name : atlas;
			this.levelValues = new int[PZ_MODE_COUNT];

			// Every mode gets the same "lev" value, which loadLevels uses as this level's stage
			// index.
			for (int i = 0; i < PZ_MODE_COUNT; i++) {
				levelValues[i] = lev;
			}
		}

		/**
		 * Eight uppercase hex digits of the atlas string's hash; a hash of -1 gives "FFFFFFFF".
		 * This names the image files and textures for the level.
		 */
		public String getHexId() {
			return String.format("%08X", atlas.hashCode());
		}

		public int getHashCode() {
			return atlas.hashCode();
		}
	}

	/**
	 * A size by size jigsaw for one level in one mode, with each shared border marked 0 or 2 and
	 * the outer border marked 1.
	 */
	public static class Stage {
		public final LevelInfo level;
		public final int mode, index;
		public final int size;
		public final int[][] hEdges;
		public final int[][] vEdges;
		public final int rotation;

		public Stage(LevelInfo level, int mode, int index, int size) {
			super();
			this.level = level;

			this.mode = mode;
			this.index = index;

			this.size = size;

			// The product is computed in int arithmetic and only then widened to long, so it can
			// wrap. It still comes out the same for the same level, mode, index and size.
			long c = level.getHashCode() * ((index + 1) * (mode + 1)) * size;

			// Reseeding the shared random generator makes the rotation and edge draws below repeat
			// for the same stage. It also resets that generator for every other caller.
			random.setSeed(c);

			// hEdges has size+1 rows of horizontal borders; vEdges has size+1 columns of vertical
			// borders.
			this.hEdges = new int[size + 1][size];
			this.vEdges = new int[size][size + 1];

			// Drawn before the edges, so it is part of the same repeatable sequence.
			this.rotation = random.nextInt(4);

			// Outer edges are flat (1), inner edges get a random side (0 or 2)
			for (int x = 0; x < size; x++) {
				hEdges[size][x] = 1;
				hEdges[0][x] = 1;

				for (int y = 1; y < size; y++) {
					hEdges[y][x] = random.nextBoolean() ? 0 : 2;
				}
			}

			for (int y = 0; y < size; y++) {
				vEdges[y][size] = 1;
				vEdges[y][0] = 1;

				for (int x = 1; x < size; x++) {
					vEdges[y][x] = random.nextBoolean() ? 0 : 2;
				}
			}
		}
	}

	public static final int PZ_MODE_COUNT = 1;

	/**
	 * Indexed [mode][stage index].
	 */
	public static Stage[][] stages;

	public static int[] currentIndex;

	/**
	 * For each mode, the solved cell indices of the current stage, stored as y*size+x.
	 */
	public static ArrayList<Integer>[] solvedIndices;
	public static SharedPreferences[] prefs;
	public static SharedPreferences.Editor[] prefEditors;

	public static int levelCount;
	public static LevelInfo[] levels;

	public static float[] progress;

	/**
	 * For each mode: smallest and largest grid size. The third value is not read here, and only
	 * the first row is used while PZ_MODE_COUNT is 1.
	 */
	public static final int[][] stageRanges = { { 4, 7, 1 }, { 6, 9, 2 }, { 8, 11, 3 } };

	public static Stage currentStage(int mode) {
		return stages[mode][currentIndex[mode]];
	}

	public static Stage stageAt(int mode, int id) {
		return stages[mode][id];
	}

	/**
	 * Must run before any other method here, because it creates all the shared arrays and the stat
	 * editor.
	 */
	public static void loadLevels() {
		statPrefs = AppSettings.context.getSharedPreferences("pz_stat", Context.MODE_PRIVATE);
		statEditor = statPrefs.edit();
		winCount = statPrefs.getInt("lvlWin", 0);
		breakCount = statPrefs.getInt("lvlBrk", 0);

		// Any read, decode or parse failure below ends in an ArithmeticException.
		byte[] data = Units.readFileOrNull("Content/all.json", 0);

		JSONArray lvarr = null;

		String result = null;

		try {
			result = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			throw new ArithmeticException();
		}

		levelCount = 0;

		try {
			lvarr = new JSONArray(result);
		} catch (JSONException e1) {
			throw new ArithmeticException();
		}

		levelCount = lvarr.length();
		levels = new LevelInfo[levelCount];

		for (int i = 0; i < levelCount; i++) {
			LevelInfo l;
			try {
				l = new LevelInfo(lvarr.getJSONObject(i));
			} catch (JSONException e) {
				throw new ArithmeticException();
			}

			levels[i] = l;
		}

		prefs = new SharedPreferences[PZ_MODE_COUNT];
		prefEditors = new SharedPreferences.Editor[PZ_MODE_COUNT];

		stages = new Stage[PZ_MODE_COUNT][];

		currentIndex = new int[PZ_MODE_COUNT];

		solvedIndices = new ArrayList[PZ_MODE_COUNT];
		progress = new float[PZ_MODE_COUNT];

		for (int i = 0; i < PZ_MODE_COUNT; i++) {
			// Each mode keeps its own preferences file holding "id" (current stage) and "pts"
			// (solved cells).
			prefs[i] = GameActivity.mContext.getSharedPreferences("prg_" + i, Context.MODE_PRIVATE);
			prefEditors[i] = prefs[i].edit();

			stages[i] = new Stage[levelCount];

			for (int k = 0; k < levelCount; k++) {
				LevelInfo lvi = null;

				// Takes the first level whose lev equals k, so each stage index needs a matching
				// entry in the JSON.
				for (int l = 0; l < levels.length; l++) {
					if (levels[l].levelValues[i] == k) {
						lvi = levels[l];
						break;
					}
				}

				// Grid size grows with k. With 10 levels in mode 0, k=0 gives 4, k=3 gives 4+1.2,
				// truncated to 5, and k=9 gives 4+3.6, truncated to 7.
				Stage s = new Stage(lvi, i, k, (int) (stageRanges[i][0] + ((float) k / levelCount * (stageRanges[i][1] - stageRanges[i][0] + 1))));
				stages[i][k] = s;
			}

			// A saved index is used as it is, so it must still be below levelCount.
			currentIndex[i] = prefs[i].getInt("id", 0);

			String pts = prefs[i].getString("pts", null);

			ArrayList<Integer> list = solvedIndices[i] = new ArrayList();

			final Stage cstage = stages[i][currentIndex[i]];

			final int quota = cstage.size * cstage.size;

			String[] plist;

			// With no saved cells the list stays empty and progress is zero.
			if (pts != null) {
				plist = pts.split(",");
			} else {
				progress[i] = 0f;
				continue;
			}

			final int len = plist.length;
			int j;

			// A saved list longer than the current stage's cell count is treated as corrupt.
			if (len > quota) {
				throw new ArithmeticException();
			}

			for (j = 0; j < len; j++) {
				list.add(Integer.parseInt(plist[j]));
			}

			// For example, "3,7,12" on a 5 by 5 stage gives 3/25 = 0.12.
			progress[i] = ((float) j) / quota;
		}
	}

	/**
	 * Collects every masked piece texture that buildMosaic creates; it only grows here.
	 */
	public static final ArrayList<Integer> maskTextures = new ArrayList<Integer>();

	/**
	 * Builds Piece objects for the listed cells only, rendering them in pages of at most genRadius
	 * squared pieces.
	 */
	public static ArrayList<Piece> buildMosaic(Board board, Stage cstage, ArrayList<Integer> indices) {
		LevelConfig c = new LevelConfig(cstage.rotation);

		final int size = cstage.size;

		String hexName = cstage.level.getHexId();
		ArrayList<Piece> tiles = new ArrayList<Piece>();

		String fullPath = "Content/images/full/" + hexName;

		int src = TextureManager.loadAjpTexture(fullPath);

		int[][] hEdges = cstage.hEdges, vEdges = cstage.vEdges;

		// Texture names include the hash of the index list, so different sets of cells get
		// different render targets.
		StringBuilder hashes = new StringBuilder("pzTx_").append(hexName).append('_').append(indices.hashCode()).append('_');

		String hash = hashes.toString();

		TextureAtlas dAtl = TextureManager.getAtlas(src);

		// The longer side of the source image sets the side of the square canvas.
		float imgSize = Math.max(dAtl.regions[0].width, dAtl.regions[0].height);

		Sprite spr = Sprite.create();

		spr.setTextureAtlasFlip(src, 0, false, true);

		final int boundarySize = 15;

		String name = new StringBuilder("Square_").append(hash).toString();

		int squareTex = TextureManager.createTextureWithRBO(name, (int) imgSize, (int) imgSize);
		dAtl = TextureManager.getAtlas(squareTex);

		// Seeded from the clock, so the background and its tint change on each build, unlike the
		// edges.
		random.setSeed(System.currentTimeMillis());

		int backIndex = random.nextInt(boundarySize);

		// Picks one of 15 backgrounds, named "00.jpg" through "14.jpg".
		StringBuilder sb = new StringBuilder("Content/backs/").append(String.format("%02d", backIndex)).append(".jpg");

		String backName = sb.toString();

		int bkTex = TextureManager.findAtlas(backName);

		// -1 means the background is not loaded yet; the bitmap is decoded, uploaded, then
		// recycled to free its memory.
		if (bkTex == -1) {
			// We need to decode image first.
			byte[] tbytes = Units.readFileOrNull(backName, 0);

			if (tbytes != null) {
				Bitmap tim = BitmapFactory.decodeByteArray(tbytes, 0, tbytes.length);
				bkTex = TextureManager.loadBitmapTexture(backName, tim, false, true);
				if (!tim.isRecycled()) {
					tim.recycle();
				}
			}
		}

		Sprite bSpr = Sprite.create();

		bSpr.setTextureAtlasFlip(bkTex, 0, random.nextBoolean(), true);

		// The four hues are spaced roughly a quarter turn apart, and every tint is forced to half
		// alpha.
		int hueStart = (int) (random.nextFloat() * 359.f);

		int hue1 = (hueStart + 178) % 359;
		int hue2 = (hueStart + 89) % 359;
		int hue3 = (hueStart + 267) % 359;

		int[] cList = new int[] { Units.hsvToColor(hueStart, 50, 100) | 0x80000000, Units.hsvToColor(hue1, 50, 100) | 0x80000000, Units.hsvToColor(hue2, 50, 100) | 0x80000000, Units.hsvToColor(hue3, 50, 100) | 0x80000000 };

		Sprite2DSetColors(bSpr.handle, null, cList, 1f);

		dAtl.begin(); 
		
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

		// The level color shows wherever neither the background nor the image covers the square.
		setClearColor(cstage.level.color); glClear(GL_COLOR_BUFFER_BIT);

		Sprite2DDraw(bSpr.handle, imgSize / 2, imgSize / 2);
		Sprite2DDraw(spr.handle,  imgSize / 2, imgSize / 2);

		dAtl.end();

		dAtl.releaseBuffers();

		// The background and source textures are no longer needed once they are drawn into the
		// square canvas.
		TextureManager.freeAtlas(bkTex);
		TextureManager.freeAtlas(src);

		dAtl = TextureManager.getAtlas(squareTex);

		dAtl.atlasName = fullPath;

		// For example, a 1000-pixel canvas with size 5 gives 200-pixel cells.
		float cellSize = imgSize / size;

		float pieceSize = cellSize * c.inverseRatio;

		// set sizes

		for (int i = 0; i < 4; i++) {
			c.frames[0][i].setWidth(pieceSize);
			c.frames[1][i].setWidth(pieceSize);
			c.frames[2][i].setWidth(pieceSize);
		}

		dAtl = TextureManager.getAtlas(squareTex);

		Sprite[][] legacyGrid = new Sprite[size][size];

		// Each cell region is widened by gSize on every side, so a piece's tabs can reach into
		// neighboring cells.
		float gSize = c.aspect * cellSize;

		// Creating cells' region indeces and sprites
		for (int x = 0; x < size; x++) {
			float x1 = x * cellSize - gSize;
			for (int y = 0; y < size; y++) {
				float y1 = y * cellSize - gSize;
				int region = dAtl.addRegion(x1, y1, cellSize + gSize * 2, cellSize + gSize * 2);
				Sprite cellSprite = Sprite.create();
				cellSprite.setTextureAtlasFlip(squareTex, region, false, true);
				legacyGrid[x][y] = cellSprite;
			}
		} // Sprites were created

		// Number of pieces per row in a page. For example, pieceSize 100 gives 10 per row, slots
		// of 102, pages of 1020 pixels and 100 pieces per page.
		final int genRadius = (int) (1024.0f / pieceSize);
		
		float hCSize = pieceSize / 2; // Half piece size
		// The extra 2 pixels leave a gap between neighboring pieces on a page.
		float gCSize = pieceSize + 2; // Grid cell size
		float hGCSize = gCSize / 2f; // Half grid cell size

		final int maskTexSize = (int) (genRadius * gCSize);
		final int masksPerSquare = genRadius * genRadius;
		final int totalTiles = indices.size();

		boolean lastAttach = false;

		for (int p = 0; !lastAttach; p += masksPerSquare) {
			int sizeX = 0, sizeY = 0;

			// Last page: with 130 tiles and the example above, p=100 leaves 30, so the page is
			// 1020 wide and (30/10+1)*102 = 408 high.
			if (totalTiles - p < masksPerSquare) {
				sizeY = (int) (((totalTiles - p) / genRadius + 1) * gCSize);

				if (totalTiles - p < genRadius) {
					sizeX = (int) ((totalTiles - p) * gCSize);
				} else {
					sizeX = maskTexSize;
				}
			} else {
				sizeX = sizeY = maskTexSize;
			}

			// Both sides are rounded up to even numbers.
			if (sizeX % 2 != 0) {
				sizeX++;
			}
			if (sizeY % 2 != 0) {
				sizeY++;
			}

			int maskTex = TextureManager.createTextureWithRBO(new StringBuilder("mask_").append(hash).append(p).toString(), sizeX, sizeY);
			dAtl = TextureManager.getAtlas(maskTex);

			dAtl.begin(); glEnable(GL_BLEND);
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
			setClearColor(0);

			glClear(GL_COLOR_BUFFER_BIT);

			// cx runs over the whole indices list; cx1 and cy place each piece on the page.
			int cx = p, cy = 0;

			for (cy = 0; cy < genRadius; cy++) {
				float cyfg = cy * gCSize;
				for (int cx1 = 0; cx1 < genRadius; cx1++) {
					int globalCell = indices.get(cx);
					// Decodes y*size+x; index 12 on a 5 by 5 grid is cell (2,2).
					int cellX = globalCell % size, cellY = globalCell / size;
					float fcx = cx1 * gCSize + hGCSize;

					// The far edges are remapped because the neighboring cell owns the same border
					// from the opposite side.
					int cv1 = vEdges[cellX][cellY], ch1 = hEdges[cellX][cellY], cv2 = remapEdge(vEdges[cellX][cellY + 1]), ch2 = remapEdge(hEdges[cellX + 1][cellY]);

					// The y axis is flipped for drawing into the render target.
					float fcy = sizeY - (cyfg + hGCSize);

					// Each side's frame is drawn rotated by 0, 90, 180 and 270 degrees around the
					// cell center, building the piece outline.
					Sprite2DDraw(c.frames[cv1][0].handle, fcx, fcy);
					Sprite2DDrawRot(c.frames[ch1][1].handle, fcx, fcy, 90f);
					Sprite2DDrawRot(c.frames[cv2][2].handle, fcx, fcy, 180f);
					Sprite2DDrawRot(c.frames[ch2][3].handle, fcx, fcy, 270f);

					cx++;

					// Set when the last listed cell is drawn; it ends the rows, the page and,
					// after the second pass, the outer loop.
					if (cx >= totalTiles) {
						lastAttach = true;
						break;
					}
				}
				if (lastAttach) {
					break;
				}
			}

			dAtl.end();

			dAtl.releaseBuffers();

			spr = new Sprite(0f, 0f);
			spr.setTextureAtlasFlip(maskTex, 0, false, true);

			// Second target for the same page: the cell image is drawn here, then cut by the mask.
			int maskedTexture = TextureManager.createTextureWithRBO(new StringBuilder(hash).append(p).toString(), sizeX, sizeY);
			dAtl = TextureManager.getAtlas(maskedTexture);

			dAtl.begin();
			
			// Drawing
	
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
			setClearColor(0);
			glClear(GL_COLOR_BUFFER_BIT);
			
			cx = p;
			
			// The mask pass has already set this flag on the last page; it is cleared so the
			// second pass walks the same cells again.
			lastAttach = false;
			
			for (cy = 0; cy < genRadius; cy++) {
				float cyfg = cy * gCSize;
				for (int cx1 = 0; cx1 < genRadius; cx1++) {
					int globalCell = indices.get(cx);
					int cellX = globalCell % size, cellY = globalCell / size;
					float fcx = cx1 * gCSize + hGCSize;
					float fcy = cyfg + hGCSize;
					
					int ch1 = hEdges[cellX][cellY], ch2 = remapEdge(hEdges[cellX + 1][cellY]),
						cv1 = vEdges[cellX][cellY], cv2 = remapEdge(vEdges[cellX][cellY + 1]);
					
					Sprite2DDraw(legacyGrid[cellX][cellY].handle, fcx, sizeY - fcy);
					
					// Regions are stored without the y flip, at the same slot the mask used.
					int subReg = dAtl.addRegion(fcx - hCSize, fcy - hCSize, pieceSize, pieceSize);
					
					// The edges are passed in the order left vertical, far horizontal, far
					// vertical, near horizontal.
					tiles.add(new Piece(board, maskedTexture, subReg, c, cv1, ch2, cv2, ch1, cstage.mode, cstage.index, cstage.level.getHashCode(), cellX, cellY));
					
					cx++;
					
					if (cx >= totalTiles) {
						lastAttach = true;
						break;
					}
				}
				
				if (lastAttach) {
					break;
				}
			}
			
			// Apply the mask over the drawn cells
			glBlendFunc(GL_ONE, GL_SRC_ALPHA);
			
			// With source factor ONE and destination factor SRC_ALPHA, cell pixels where the mask
			// is transparent are multiplied by zero and cleared, while opaque mask areas keep
			// them.
			Sprite2DDraw(spr.handle, 0, 0);
			
			// Restores normal alpha blending for later drawing.
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
			
			dAtl.end();
			
			dAtl.releaseBuffers();
			
			maskTextures.add(maskedTexture);
			
			TextureManager.freeAtlas(maskTex);
			
		}
		
		// The pieces now sample only the masked page textures.
		TextureManager.freeAtlas(squareTex);
		
		// Cleanup and reset
		for (int i = 0; i < 4; i++) {
			c.frames[0][i] = null;
			c.frames[1][i] = null;
			c.frames[2][i] = null;
		}
		TextureManager.freeAtlas(c.maskTexture);
		
		// The config is kept, though its frames were cleared above.
		mosaics.add(c);
		
		return tiles;
	}

	/**
	 * Saves the solved cells of the current stage. Once every cell is solved, it moves on to the
	 * next stage.
	 */
	public static void saveProgress(int mode) {
		ArrayList<Integer> ary = solvedIndices[mode];

		// The list is sorted in place, so the saved string is ordered.
		Collections.sort(ary);

		Stage cstage = currentStage(mode);

		StringBuilder sb = new StringBuilder();

		int sz = ary.size();
		final int maxTiles = cstage.size * cstage.size;

		if (sz >= maxTiles) {
			// Passing null removes the "pts" key, so the next load starts with an empty list.
			prefEditors[mode].putString("pts", null);
			solvedIndices[mode].clear();

			int count = levelCount;

			// On the last stage the index stays the same, so that stage starts over with no solved
			// cells.
			if (currentIndex[mode] < count - 1) {
				prefEditors[mode].putInt("id", ++currentIndex[mode]);
			}

			prefEditors[mode].commit();

		} else {
			for (int i = 0; i < sz; i++) {
				sb.append((int) (ary.get(i))); if (i < sz - 1) { sb.append(","); }
			}

			prefEditors[mode].putString("pts", sb.toString()).commit();
		}

		sz = solvedIndices[mode].size();

		// Uses the stage that is current after any advance, so a finished stage leaves progress at
		// 0.
		progress[mode] = ((float) sz) / (stages[mode][currentIndex[mode]].size * stages[mode][currentIndex[mode]].size);
	}

	public static int winCount, breakCount;

	public static SharedPreferences statPrefs;
	public static SharedPreferences.Editor statEditor;

	/**
	 * Counts wins (mode 1) and breaks (mode 0). It returns 2 or 4 when the count reaches a
	 * multiple of its interval, and -1 otherwise.
	 */
	public static int recordAction(int mode) {
		int shm = -1;

		switch (mode) {
		case 1:
			++winCount;
			// A zero interval turns this off and avoids a modulo by zero. With an interval of 3,
			// wins 3, 6 and 9 return 2.
			if (AdState.winInterval != 0 && winCount % AdState.winInterval == 0) {
				shm = 2;
			}
			break;

		case 0:
			SoundManager.play(1);
			++breakCount;
			if (AdState.breakInterval != 0 && breakCount % AdState.breakInterval == 0) {
				shm = 4;
			}
			break;

		}

		// Both counters are written even for other modes, where nothing changed.
		statEditor.putInt("lvlWin", winCount);
		statEditor.putInt("lvlBrk", breakCount);

		statEditor.commit();
		
		return shm;
	}

	public static final ArrayList<LevelConfig> mosaics = new ArrayList<LevelConfig>();

	/**
	 * Swaps 0 and 2 and keeps 1, so a border seen from its other cell gets the opposite shape.
	 */
	public static int remapEdge(int edge) {
		if (edge == 1) { return edge; }
		if (edge == 0) { return 2; }
		return 0;
	}
}
