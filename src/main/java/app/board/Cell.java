package app.board;

import java.util.ArrayList;

/**
 * Holds the pieces placed in one board cell and whether that cell is solved.
 */
public class Cell {

	public final float scale;
	public final Board level;
	public final ArrayList<Piece> tiles;
	public boolean solved;

	public Cell(Board level, float scale) {
		super();
		this.level = level;
		this.scale = scale;
		tiles = new ArrayList<Piece>();
		solved = false;
	}

	/**
	 * Counts pieces of the given kind; returns 0 when the cell is empty.
	 */
	public int countTilesOfKind(int kind) {
		int count = 0;
		for (Piece tile : tiles) {
			if (kind == tile.kind) {
				count++;
			}
		}

		return count;
	}

}
