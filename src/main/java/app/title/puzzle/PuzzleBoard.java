/*
 * Builds a grid of square tiles that fills a board of a given width, deals number frames from one
 * texture atlas to the tiles at random, and sets up their animations. The constructor sizes the
 * grid and gives each tile four vertex colours from a hue gradient and a staggered looping bounce.
 * It then calls shuffle, which gives every tile a drift-and-settle path into some cell through
 * Tile.moveTo. Tiles read the board's tileSize, trinketsAtlas, staggerSpan and size fields, so the
 * constructor sets these before it builds any tile.
 */
package app.title.puzzle;

import android.graphics.RectF;

import app.resources.Units;
import app.anim.AnimationState;
import app.anim.PlaybackSequence;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;

import java.util.ArrayList;

import mobi.tepexob.gamelib.GLView;

public class PuzzleBoard implements Board {
	
	/**
	 * One square of the board, reading the enclosing board's fields; animX, animY and animRot stay
	 * null until moveTo runs.
	 */
	public final class Tile {
		
		public final Sprite sprite;
		public final Sprite numberSprite;
		/**
		 * Vertex colours of this tile: each given corner colour plus 0x20000000, copied so the
		 * caller's array can be reused.
		 */
		public final int[] colors = new int[4];
		
		public int counter, delay;
		/**
		 * Pixel position of the cell the tile was built in; moveTo starts every drift from here
		 * and never changes it.
		 */
		public float homeX, homeY;
		public float spin;
		
		public AnimationState bounceAnim;
		public int animFrame;
		public int[] tintColors;
		
		public AnimationState animX;
		public AnimationState animY;
		public AnimationState animRot;
		
		/**
		 * corners needs four colours; number is an atlas frame, or -1 for a blank tile, which
		 * leaves bounceAnim, tintColors and numberSprite null; offset is the bounce start delay in
		 * ms.
		 */
		public Tile(RectF area, int[] corners, int column, int row, int number, int offset) {
			colors[0] = corners[0] + 0x20000000;
			colors[1] = corners[1] + 0x20000000;
			colors[2] = corners[2] + 0x20000000;
			colors[3] = corners[3] + 0x20000000;
			sprite = Sprite.create();
			sprite.setTextureAtlas(trinketsAtlas, 0);
			// The scale factor is tileSize over the frame width, so the face's width becomes
			// tileSize.
			GLView.Sprite2DSetScale(sprite.handle, tileSize / sprite.getWidth());
			sprite.setColorsInRect(area, colors, 1f);
			if (number != -1) {
				// The bounce starts after a per-tile offset. Its total period is offset + 500 +
				// 1000 + (staggerSpan - offset + 10000) = staggerSpan + 11500 ms, the same for every
				// tile, so tiles stay staggered.
				bounceAnim = new PlaybackSequence(
					new float[] {0, 0, 176, 0, 0},
					new int[] {offset, 500, 1_000, staggerSpan - offset + 10_000},
					true
				);
				tintColors = new int[4];
				animFrame = (int) bounceAnim.advance(0);
				numberSprite = Sprite.create();
				numberSprite.setTextureAtlas(trinketsAtlas, number);
				// The scale is 80% of tileSize over the frame's larger side, so a wide or tall
				// number frame still fits inside the tile.
				GLView.Sprite2DSetScale(numberSprite.handle, tileSize * 0.8f / Math.max(numberSprite.getWidth(), numberSprite.getHeight()));
				numberSprite.setColorsInRect(area, colors, 1f);
			} else this.numberSprite = null;
			homeX = column * tileSize;
			homeY = row * tileSize;
			spin = 0;
			delay = 5_000;
			counter = 0;
		}
		
		// Tile first drifts away from the board centre (turned by s eighths of a circle), then settles into cell (c, r)
		public void moveTo(int c, int r, int s) {
			// erx and ery point from the board centre to the home cell, with offsetY added to y;
			// the drift is 10% of that length, along that line turned by s times 45 degrees. A
			// tile exactly at the centre gets atan2(0, 0) = 0 and zero length, so it only turns in
			// place.
			final float erx = homeX - boardWidth / 2;
			final float ery = homeY + offsetY - boardHeight / 2;
			final double td = Math.atan2(ery, erx);
			final double targetDistance = Math.hypot(erx, ery) * 0.1;
			final double rad = s * Math.PI / 4 + td;
			
			final float xOffset = (float)(targetDistance * Math.cos(rad));
			final float yOffset = (float)(targetDistance * Math.sin(rad));
			// The same direction in degrees; with td = 0 and s = -1 it is -45 before
			// normalizeAngle.
			final float targetRot = (float)(Units.normalizeAngle(Math.toDegrees(rad), 0));
			
			// Keyframes with the times between them: hold at home 1000 ms, drift out 1000 ms, then
			// glide 4000 ms to column c; animY does the same for row r with matching timings.
			animX = new PlaybackSequence(
				new float[] {homeX, homeX, homeX + xOffset, tileSize * c},
				new int[] {1_000, 1_000, 4_000},
				false
			);
			
			animY = new PlaybackSequence(
				new float[] {homeY, homeY, homeY + yOffset, tileSize * r},
				new int[] {1_000, 1_000, 4_000},
				false
			);
			
			// Turns to targetRot while the position holds, back to 0 during the drift, and stays
			// at 0 while the tile glides.
			animRot = new PlaybackSequence(
				new float[] {0, targetRot, 0, 0},
				new int[] {1_000, 1_000, 4_000},
				false
			);
		}
		
	}
	
	public final int trinketsAtlas;
	
	/**
	 * Indexed [column][row].
	 */
	public final Tile[][] tiles;
	public final int spriteCount;
	public final int columns;
	public final int rows;
	public final float offsetY;
	public final float tileSize;
	
	public final int boardWidth;
	public final int boardHeight;
	
	/**
	 * Bounce stagger in ms, 100 per tile; offsets run 0, 100, and so on up to staggerSpan - 100 in
	 * row-major order.
	 */
	public final int staggerSpan;
	
	public PuzzleBoard(int width, int height, int size) {
		boardWidth = width; 
		boardHeight = height;
		
		trinketsAtlas = TextureManager.loadAjpTexture("Gui/puzzle/mm_trinckets");
		// Frame 0 is the plain tile face, so the usable number frames are 1 to regionCount - 1.
		spriteCount = TextureManager.getAtlas(trinketsAtlas).regionCount - 1;
		// Columns always fill the width exactly: width 1000 with size 4 gives 250-pixel cells.
		tileSize = boardWidth / (float) size;
		columns = size;
		rows = Units.cellCount(boardHeight, (int)tileSize);
		final int tileCount = columns * rows;
		// Deck of numbers: frames 1 to spriteCount, then -1 for each remaining tile; 20 tiles with
		// 12 number frames give 1 to 12 and eight -1 entries.
		final ArrayList<Integer> numbers = new ArrayList<Integer>(tileCount);
		for (int index = 0; index < tileCount; ++index)
			if (index < spriteCount)
				numbers.add(index + 1);
			else numbers.add(-1);
		
		staggerSpan = tileCount * 100;
		
		tiles = new Tile[columns][rows];
		final RectF area = new RectF(0, 0, tileSize, tileSize);
		// corner hues, blended bilinearly across the board
		final int[] corners = new int[] {0x3c, 0x00, 0xf0, 0x78};
		final int[] colors = new int[4];
		// For cell (x, y), u to U and v to V are its fractions of the board; colors[0] blends the
		// corner hues at (U, V), 1 at (u, V), 2 at (U, v), 3 at (u, v), so neighbours agree on
		// shared corners. With 2 columns and 2 rows, cell (0, 0) gets 120 at (u, v) and 15 + 0 +
		// 60 + 30 = 105 at (U, V).
		for (int y = 0; y < rows; ++y) {
			final float v = y / (float) rows;
			final float V = v + 1 / (float) rows;
			for (int x = 0; x < columns; ++x) {
				final float u = x / (float) columns;
				final float U = u + 1 / (float) columns;
				colors[0] = GLView.HSV2RGB(
					corners[0] * U * V + (corners[1] * (1 - U) * V +
					(corners[2] * U * (1 - V) + corners[3] * (1 - U) * (1 - V))),
					100, 100
				);
				colors[1] = GLView.HSV2RGB(
					corners[0] * u * V + (corners[1] * (1 - u) * V +
					(corners[2] * u * (1 - V) + corners[3] * (1 - u) * (1 - V))),
					100, 100
				);
				colors[2] = GLView.HSV2RGB(
					corners[0] * U * v + (corners[1] * (1 - U) * v +
					(corners[2] * U * (1 - v) + corners[3] * (1 - U) * (1 - v))),
					100, 100
				);
				colors[3] = GLView.HSV2RGB(
					corners[0] * u * v + (corners[1] * (1 - u) * v +
					(corners[2] * u * (1 - v) + corners[3] * (1 - u) * (1 - v))),
					100, 100
				);
				// Each drawn entry is removed, so every number is dealt once and blanks fill the
				// rest.
				int pos = GLView.random.nextInt(numbers.size());
				tiles[x][y] = new Tile(area, colors, x, y, numbers.get(pos), (columns * y + x) * 100);
				numbers.remove(pos);
			}
		}
		
		// offsetY is set after the tiles are built, but the tiles only read it in moveTo, which
		// shuffle calls next.
		offsetY = (boardHeight - tileSize * rows) / 2;
		
		// The board starts with every tile already given a scatter path.
		shuffle(true);
	}
	
	/**
	 * random true sends each tile to a distinct random cell; false sends each back to its build
	 * cell. One direction of 1 or -1 is drawn per call, so all tiles turn the same way.
	 */
	public final void shuffle(boolean random) {
		int direction = GLView.random.nextBoolean() ? 1 : -1;
		final int tileCount = columns * rows;
		if (random) {
			// A deck of cell indices; removing each pick yields a permutation. pos maps to column
			// pos % columns and row pos / columns: with 4 columns, pos 9 is column 1, row 2.
			ArrayList<Integer> cells = new ArrayList<>(tileCount);
			for (int i = 0; i < tileCount; ++i) 
				cells.add(i);
			for (int y = 0; y < rows; ++y) {
				for (int x = 0; x < columns; ++x) {
					int pick = GLView.random.nextInt(cells.size());
					final int pos = cells.get(pick);
					tiles[x][y].moveTo(pos % columns, pos / columns, direction);
					cells.remove(pick);
				}
			}
		} else {
			for (int y = 0; y < rows; ++y) 
				for (int x = 0; x < columns; ++x)
					tiles[x][y].moveTo(x, y, direction);
		}
	}
	
}
