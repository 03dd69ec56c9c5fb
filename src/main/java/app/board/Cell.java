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
	 * Counts pieces whose row equals index; returns 0 when the cell is empty.
	 */
	public int countTilesOfKind(int index) {
		int kind = 0;
		for (Piece tile : tiles) {
			if (index == tile.row) {
				kind++;
			}
		}

		return kind;
	}

}
