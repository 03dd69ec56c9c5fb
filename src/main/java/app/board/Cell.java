package app.board;

import java.util.ArrayList;

/**
 * Holds the pieces placed in one board cell and whether that cell is solved.
 */
public class Cell {

	public final float scale;
	public final Board board;
	public final ArrayList<Piece> tiles;
	public boolean solved;

	public Cell(Board board, float scale) {
		super();
		this.board = board;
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
