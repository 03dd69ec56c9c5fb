package app.board;

/**
 * Keeps cached counts of pieces of the grid's kind in both racks and
 * counts the moves made on a board.
 */
public class TurnSequencer {

    // Kind id taken from the grid.
    public final int kind;
    public final BoardGrid grid;
    // Top rack.
    public final ScrollPanel rackOne;
    // Bottom rack.
    public final ScrollPanel rackTwo;
    public final Cell dropZone;

    // Cached counts of `kind`-typed pieces in rackOne and rackTwo.
    public int firstCount;
    public int secondCount;
    // True once the initial counts have been taken.
    public boolean ready;
    // Number of moves since the initial counts were taken.
    public int moves;

    public TurnSequencer(
            BoardGrid grid,
            ScrollPanel top,
            ScrollPanel bottom,
            Cell dropZone) {
        this.grid = grid;
        // kind from the grid is the piece kind that firstCount and secondCount count.
        this.kind = grid.kind;
        this.rackOne = top;
        this.rackTwo = bottom;
        this.dropZone = dropZone;
        this.ready = false;
        this.moves = 0;
    }

    /**
     * Recounts the given rack after its contents changed and counts a move.
     */
    public void onRackChanged(ScrollPanel rack) {
        // Any other rack leaves both counts untouched but still counts as a move.
        if (rack == this.rackOne) {
            this.firstCount = this.rackOne.countType(this.kind);
        } else if (rack == this.rackTwo) {
            this.secondCount = this.rackTwo.countType(this.kind);
        }
        this.moves++;
    }
}
