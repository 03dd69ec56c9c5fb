/*
 * Lays out a square board of size × size cells at a given screen position, keeps its pieces both
 * in a cell array and in a list, and draws them. The constructor derives the cell size from the
 * board width and prepares highlight, checker and border sprites, an edge indicator and a
 * two-channel looping animation group. draw paints the border strip first, then either the picture
 * sprite rotated by the animation or the checkered cells, the hovered cell and the pieces layered
 * by state. The count methods scan the cell array, not the list.
 */
package app.board;

import android.graphics.Point;

import java.util.ArrayList;

import app.anim.AnimationGroup;
import app.anim.PlaybackSequence;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.ui.EdgeIndicator;

import mobi.tepexob.gamelib.GLView;

public class BoardGrid
{
	public static final Point tempPoint = new Point();
	public final float margin, offsetX, top, width, cellSize;
	public final int size, kind;
	/**
	 * Indexed grid[x][y]; a null entry is an empty cell, which is what countEmpty counts.
	 */
	public final Piece[][] grid;
	public final ArrayList<Piece> pieces;
	public final LevelManager.Stage config;
	public final Board board;
	public final EdgeIndicator effects;
	public final AnimationGroup curves;
	public boolean animated;
	public final Sprite highlightSprite, checkerSprite;
	public final Sprite[] borderSprites;
	public final float borderStep;
	/**
	 * Cell to highlight, in cell coordinates; null means draw shows no highlight.
	 */
	public Point hoverCell;
	public Sprite pictureSprite;
	public int pictureTexture;

	public BoardGrid(Board board, float boardSize, float startX, float startY, float paddingX, LevelManager.Stage config, boolean animated)
	{
		this.board = board;
		this.width = boardSize;
		this.offsetX = startX;
		this.margin = paddingX;
		this.top = startY + paddingX;
		this.config = config;
		this.kind = config.level.getHashCode();
		size = config.size;
		// Cells are square: a 600-wide board with size 6 gives cells 100 wide.
		cellSize = width / size;
		grid = new Piece[size][size];
		pieces = new ArrayList<>();
		// sprites for highlighting and checkered background
		Sprite sp = highlightSprite = Sprite.create();
		sp.setVertexColors(cellSize, cellSize, 0x8000FF00);
		sp = checkerSprite = Sprite.create();
		sp.setVertexColors(cellSize, cellSize, 0x20000000);
		// borders
		final int tex = TextureManager.loadAjpTexture("Gui/table_back");
		borderSprites = new Sprite[4];
		for(int i = 0; i < borderSprites.length; i += 2)
		{
			int ind = i;
			sp = borderSprites[ind] = new Sprite(0, 0);
			int inTexInd = ind % 2;
			sp.setTextureAtlas(tex, inTexInd);
			GLView.Sprite2DSetColorOne(sp.handle, 0xFF808080);
			ind = i + 1;
			sp = borderSprites[ind] = new Sprite(0, 0);
			sp.setTextureAtlasFlip(tex, inTexInd, true, false);
			GLView.Sprite2DSetColorOne(sp.handle, 0xFF808080);
			// Each border sprite is stretched to the board plus padding on both sides, e.g. 600 +
			// 2 × 20 = 640, and borderStep takes the first one's scaled width as the tiling step
			// used in draw.
			float hor = boardSize + paddingX * 2;
			borderSprites[i].setHeight(hor);
			borderSprites[i+1].setHeight(hor);
		}
		borderStep = borderSprites[0].getScaledWidth();
		effects = new EdgeIndicator(cellSize, offsetX, top, size, 800);
		// sq is the board size divided by √2, e.g. 600 gives about 424.3; channel 0 moves between
		// the full size and sq, while channel 1 swings between 5 and -5 and is the value draw
		// passes to Sprite2DDrawRot.
		float sq = (float)(boardSize / Math.sqrt(2));
		curves = new AnimationGroup();
		curves.setAnimation(0, new PlaybackSequence(new float[]{boardSize, boardSize, sq, sq, boardSize}, new double[]{0.6, 0.7, 0.8,   1}, 2000, true));
		curves.setAnimation(1, new PlaybackSequence(new float[]{0, 0,  5, 0, -5,  0}, new double[]{0.6, 0.7, 0.8, 0.9,   1},  2000, true));
		this.animated = animated;
		hoverCell = null;
	}

	public int countEmpty()
	{
		int s = 0;
		for(int y = 0; y < size; y++)
			for(int x = 0; x < size; x++)
				if(null == grid[x][y]) s++;
		return s;
	}

	/**
	 * Counts pieces whose kind differs from the grid's, plus pieces in state 10 whatever their kind.
	 */
	public int countOwned()
	{
		int s = 0;
		for(int y = 0; y < size; y++)
			for(int x = 0; x < size; x++)
			{
				Piece p = grid[x][y];
				if(p != null && (p.kind != kind || p.state == 10)) s++;
			}
		return s;
	}

	public int countKind2()
	{
		int s = 0;
		for(int y = 0; y < size; y++)
			for(int x = 0; x < size; x++)
			{
				Piece p = grid[x][y];
				if(p != null && p.state == 2) s++;
			}
		return s;
	}

	/**
	 * Draws the border strip above the board, then either the rotating picture sprite
	 * or the checkered cells, the hovered cell and the pieces.
	 * @param scroll horizontal offset of the board
	 * @param showHighlighted whether the hovered cell is highlighted
	 */
	public void draw(float scroll, boolean showHighlighted)
	{
		// draw borders at top
		for(int i = 0, n = (int)(GLView.screenWidth / borderStep); i <= n; i++)
		{
			// With a screen 1080 wide and borderStep 100, n is 10 and i runs 0 to 10, so 11 tiles
			// cover the partial one at the edge, cycling through the four border sprites.
			Sprite b = borderSprites[i % 4];
			GLView.Sprite2DDraw(b.handle, i*borderStep+scroll, top - margin);
		}
		if(animated)
		{
			// Reads pictureSprite, so it must be set before draw runs with animated true.
			GLView.Sprite2DDrawRot(pictureSprite.handle, offsetX+scroll+width/2, top+width/2, curves.getValue(1));
		}
		else
		{
			// checkered cells
			for(int y = 0; y < size; y++)
			{
				float ay = y+0.5f;
				float sy = ay*cellSize + top;
				for(int x = 0; x < size; x++)
				{
					float ax = x+0.5f;
					float sx = ax*cellSize + offsetX;
					// A cell's centre is (index + 0.5) × cellSize plus the board origin, e.g. x =
					// 2, cellSize 100, offsetX 50 gives 300; only cells with even x + y get the
					// overlay.
					if((x+y) % 2 == 0) GLView.Sprite2DDraw(checkerSprite.handle, sx+scroll, sy);
				}
			}
			// hovered cell
			if(showHighlighted && hoverCell != null)
			{
				float ax = hoverCell.x;
				ax += 0.5f;
				float sx = ax*cellSize + offsetX;
				float ay = hoverCell.y;
				ay += 0.5f;
				float sy = ay*cellSize + top;
				GLView.Sprite2DDraw(highlightSprite.handle, sx+scroll, sy);
			}
			// pieces, drawn in layers by state
			for(Piece p : pieces) if(p.state == 6) p.drawScrolled(scroll);
			for(Piece p : pieces) if(p.state == 2) p.drawScrolled(scroll);
			for(Piece p : pieces) if(p.state == 10) p.drawScrolled(scroll);
		}
	}
}
