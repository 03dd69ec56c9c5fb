/*
 * Handles one touch event on a board; the branches treat action 0 as a grab, 1 as a release and 2
 * as a drag. A drag in progress is served first. A release drops the held piece onto the hovered
 * free grid cell, into the first rack that accepts it, or into the drop zone. A move updates the
 * hovered cell or a rack's drop index. Events a drag does not use may pick a piece up from the
 * drop zone or grid, restart the solved picture's curve, or go to the racks. Each time a piece
 * moves, the cached counts in the board's TurnSequencer are refreshed and its move count goes up
 * by one.
 */
package app.board;

import android.graphics.Point;

import app.audio.SoundManager;
import app.promo.MenuText;
import app.puzzle.GameConfig;
import app.puzzle.StringTable;
import app.ui.EdgeIndicator;
import app.ui.PulseEffect;
import app.ui.screen.ColumnLayout;

import mobi.tepexob.gamelib.GLView;

public class TouchTask implements Runnable {

    public final Board board;
    public final int action;
    /**
     * Coordinates share the space of grid.top, grid.offsetX and piece positions, since run()
     * compares them directly.
     */
    public final float touchX;
    public final float touchY;

    public TouchTask(Board board, int action, float touchX, float touchY) {
        this.board = board;
        this.action = action;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    @Override
    public void run() {
        BoardGrid grid = board.grid;
        // Tells whether the drag branches used the event; false passes it on to the grab and rack
        // code at the end.
        boolean handled;

        // While the UI layer blocks input, a piece being dragged stays in hand and the event is
        // dropped; with no drag the event goes on to the unhandled branch below.
        if (!board.host.uiLayer.empty) {
            handled = board.selected != null;
        } else if (board.selected == null) {
            handled = false;
        } else if (action == 0) {
            handled = true;
        } else if (action == 1) {
            // Drop the dragged piece: onto the hovered grid cell, into a rack or into the drop zone.
            Piece sel = board.selected;
            Point hover = grid.hoverCell;
            Point placed;
            // The move branch sets hoverCell only over an empty cell, so a non-null value here
            // names a free slot.
            if (hover != null) {
                int x = hover.x;
                int y = hover.y;
                float cell = grid.cellSize;
                sel.moveTo((x + 0.5F) * cell + grid.offsetX, (y + 0.5F) * cell + grid.top);
                sel.state = 2;
                sel.setSize(grid.cellSize, true);
                // The piece goes into both the 2-D array and grid.pieces; the grab code below
                // takes it out of both.
                grid.grid[x][y] = sel;
                grid.pieces.add(sel);
                grid.hoverCell = null;
                // tempPoint is one shared static Point, so its value is only good until the next
                // drop; x and y are read out of it right away below.
                BoardGrid.tempPoint.set(x, y);
                SoundManager.play(18);
                placed = BoardGrid.tempPoint;
            } else {
                sel.commitOffset();
                placed = null;
            }

            if (placed != null) {
                int x = placed.x;
                int y = placed.y;
                // Only a piece that matches its own cell can finish the picture or its frame. A
                // wrong piece still stays on the grid and is counted below.
                if (board.selected.matches(grid.kind, x, y)) {
                    // For allCorrect to stay true, every cell must be filled and matching; a
                    // single empty cell clears it.
                    boolean allCorrect = true;
                    for (int row = 0; row < grid.size; row++) {
                        for (int col = 0; col < grid.size; col++) {
                            Piece p = grid.grid[col][row];
                            if (p != null) {
                                allCorrect &= p.matches(grid.kind, col, row);
                            } else {
                                allCorrect = false;
                            }
                        }
                    }
                    int size = grid.size;
                    if (allCorrect) {
                        // The whole picture is solved.
                        for (int row = 0; row < grid.size; row++) {
                            for (int col = 0; col < grid.size; col++) {
                                grid.grid[col][row].placeInSlot();
                            }
                        }
                        grid.animated = true;
                        // Progress is saved under config.mode, the mode the board was built from.
                        LevelManager.saveProgress(grid.config.mode);
                        grid.effects.active = false;
                        SoundManager.play(1);
                        SoundManager.play(19);
                        // The completion dialog is pushed onto uiLayer with the grid as its
                        // payload.
                        ColumnLayout dialog = new ColumnLayout(101);
                        dialog.addLabel(StringTable.title, 12.0F, -224);
                        dialog.addLine(8, -8355712);
                        dialog.addLabel(StringTable.subtitle, 7.0F, -14614752);
                        dialog.setLeftLabel(MenuText.nextLevelLabel);
                        dialog.target = GameConfig.defaultAction;
                        dialog.payload = grid;
                        dialog.controller = new PulseEffect(GLView.screenWidth);
                        board.host.uiLayer.addItem(dialog);
                    } else {
                        // A piece on the border may complete the frame.
                        boolean edgesCorrect = false;
                        // The frame is checked only when the new piece sits on the border, since a
                        // piece placed inside cannot complete it.
                        if (x == 0 || x == size - 1 || y == 0 || y == size - 1) {
                            edgesCorrect = true;
                            // Top and bottom rows are walked column by column, then the left and
                            // right columns over the inner rows only, so each corner is checked
                            // once. Any empty border cell stops the scan with false.
                            for (int col = 0; col < grid.size; col++) {
                                Piece top = grid.grid[col][0];
                                if (top == null) {
                                    edgesCorrect = false;
                                    break;
                                }
                                // ok and edgesCorrect carry the result forward, so one wrong piece
                                // keeps the flag false for the rest of the scan.
                                boolean ok = edgesCorrect & top.matches(grid.kind, col, 0);
                                int last = grid.size - 1;
                                Piece bottom = grid.grid[col][last];
                                if (bottom == null) {
                                    edgesCorrect = false;
                                    break;
                                }
                                edgesCorrect = ok & bottom.matches(grid.kind, col, last);
                            }
                            if (edgesCorrect) {
                                for (int row = 1; row < grid.size - 1; row++) {
                                    Piece left = grid.grid[0][row];
                                    if (left == null) {
                                        edgesCorrect = false;
                                        break;
                                    }
                                    boolean ok = edgesCorrect & left.matches(grid.kind, 0, row);
                                    int last = grid.size - 1;
                                    Piece right = grid.grid[last][row];
                                    if (right == null) {
                                        edgesCorrect = false;
                                        break;
                                    }
                                    edgesCorrect = ok & right.matches(grid.kind, last, row);
                                }
                            }
                        }
                        if (edgesCorrect) {
                            for (int i = 0; i < grid.size; i++) {
                                // Each of these cells was found non-null and correct in the checks
                                // above, so placeInSlot() never hits an empty border cell.
                                grid.grid[0][i].placeInSlot();
                                grid.grid[grid.size - 1][i].placeInSlot();
                            }
                            for (int i = 1; i < grid.size - 1; i++) {
                                grid.grid[i][0].placeInSlot();
                                grid.grid[i][grid.size - 1].placeInSlot();
                            }
                            LevelManager.saveProgress(grid.config.mode);
                            SoundManager.play(1);
                            EdgeIndicator effects = grid.effects;
                            // Resetting the group and setting active makes Board.update() animate
                            // the two labels until the group finishes.
                            effects.effects.reset();
                            effects.active = true;
                        }
                    }
                }
                // Any drop onto a grid cell, correct or not, refreshes the grid counts and counts
                // a move.
                TurnSequencer turns = board.turns;
                turns.grid.countEmpty();
                turns.grid.countKind2();
                turns.grid.countOwned();
                turns.moves++;
            } else if (board.topRack.insertItem(board.selected)) {
                board.turns.onRackChanged(board.topRack);
            } else if (board.bottomRack.insertItem(board.selected)) {
                board.turns.onRackChanged(board.bottomRack);
            } else {
                // Leave the piece in the drop zone, kept inside the free screen area.
                Cell holder = board.dropZone;
                Piece piece = board.selected;
                holder.tiles.add(piece);
                piece.setSize(holder.scale, true);
                float px = piece.getScreenX();
                float halfW = holder.scale / 2.0F;
                // Keeps the piece fully on screen horizontally: with scale 60 its x is clamped
                // to [30, screenWidth-30].
                if (px < halfW) {
                    px = halfW;
                } else {
                    float maxX = GLView.screenWidth - halfW;
                    if (px >= maxX) {
                        px = maxX;
                    }
                }
                float py = piece.getScreenY();
                float screenH = GLView.screenHeight;
                float halfH = holder.scale / 2.0F;
                float maxY = screenH - halfH;
                if (py >= maxY) {
                    py = maxY;
                } else {
                    Board owner = holder.board;
                    // At the low end, y is only clamped when it lies below boardY, and then to
                    // headerHeight plus half a tile, which keeps the piece clear of the header.
                    if (py < owner.boardY) {
                        float minY = halfH + owner.headerHeight;
                        if (py < minY) {
                            py = minY;
                        }
                    }
                }
                piece.moveTo(px, py);
                piece.state = 0;
                SoundManager.play(16);
                TurnSequencer turns = board.turns;
                // Only the drop-zone count is refreshed here; rack and grid counts are unchanged
                // by this path.
                turns.dropZone.countTilesOfKind(turns.kind);
                turns.moves++;
            }
            // The piece leaves the hand on every release path, whether it went to the grid, a rack
            // or the drop zone.
            board.selected = null;
            handled = true;
        } else if (action == 2) {
            board.selected.position.set(touchX, touchY);
            Piece sel = board.selected;
            // dx and dy are the held piece's offset from the grid's top-left corner.
            float dy = sel.getScreenY() - grid.top;
            float dx = sel.getScreenX() - grid.offsetX;
            boolean overFreeCell = false;
            // Positive offsets are required because the int casts truncate toward zero, so a point
            // half a cell left of the grid would otherwise map to column 0. With cellSize 100, dx
            // 250 and dy 130 give column 2, row 1.
            if (dy > 0.0F && dx > 0.0F) {
                float cell = grid.cellSize;
                int row = (int) (dy / cell);
                if (row >= 0 && row < grid.size) {
                    int col = (int) (dx / cell);
                    if (col >= 0 && col < grid.size && grid.grid[col][row] == null) {
                        // A new Point is made on each move over a free cell, unlike the shared
                        // tempPoint used on a drop.
                        grid.hoverCell = new Point(col, row);
                        overFreeCell = true;
                    }
                }
            }
            if (!overFreeCell) {
                grid.hoverCell = null;
            }
            // Over a free cell, neither rack shows a drop index. Otherwise the top rack is tried
            // first, and the bottom one only if the top returns false.
            if (overFreeCell) {
                board.topRack.dropIndex = -1;
                board.bottomRack.dropIndex = -1;
            } else if (!board.topRack.updateDropIndex(board.selected)) {
                board.bottomRack.updateDropIndex(board.selected);
            }
            handled = true;
        } else {
            handled = false;
        }

        // Reached when the event did not serve a drag; it handles grabs, touches on a solved grid
        // and rack touches.
        if (!handled) {
            Cell holder = board.dropZone;
            boolean grabbed = false;
            if (action == 0) {
                // Pick a piece back up from the drop zone.
                for (int i = holder.tiles.size() - 1; i >= 0; i--) {
                    Piece tile = holder.tiles.get(i);
                    if (tile.hitTest(touchX, touchY)) {
                        Board owner = holder.board;
                        owner.selected = tile;
                        SoundManager.play(13);
                        // Resizing, starting the drag and recounting follow only a successful
                        // removal; the tile is selected and the sound played either way.
                        if (owner.dropZone.tiles.remove(tile)) {
                            owner.selected.setSize(owner.dragSize, true);
                            owner.selected.beginDrag(touchX, touchY);
                            TurnSequencer turns = owner.turns;
                            turns.dropZone.countTilesOfKind(turns.kind);
                            turns.moves++;
                        }
                        grabbed = true;
                        break;
                    }
                }
            }

            if (!grabbed) {
                // The grid area is square, grid.width on each side, with its top-left corner at
                // (offsetX, top); the bounds are half-open.
                boolean insideGrid = !(touchY < grid.top)
                        && !(touchY >= grid.top + grid.width)
                        && !(touchX < grid.offsetX)
                        && !(touchX >= grid.offsetX + grid.width);
                if (insideGrid) {
                    if (action == 0) {
                        // A touch on an animated grid restarts the picture's curve instead of
                        // picking a piece up.
                        if (grid.animated) {
                            grid.curves.reset();
                        } else {
                            // Pick a piece up from the grid.
                            for (int i = grid.pieces.size() - 1; i >= 0; i--) {
                                Piece p = grid.pieces.get(i);
                                if (p.hitTest(touchX, touchY)) {
                                    boolean removed = false;
                                    Board owner = grid.board;
                                    SoundManager.play(15);
                                    owner.selected = p;
                                    grid.hoverCell = null;
                                    if (grid.pieces.remove(p)) {
                                        outer:
                                        for (int cx = 0; cx < grid.size; cx++) {
                                            for (int cy = 0; cy < grid.size; cy++) {
                                                if (grid.grid[cy][cx] == p) {
                                                    grid.grid[cy][cx] = null;
                                                    removed = true;
                                                    break outer;
                                                }
                                            }
                                        }
                                    }
                                    // Starting the drag, recounting and counting a move happen
                                    // only when the cell was found and cleared; the piece is
                                    // selected and the sound played either way.
                                    if (removed) {
                                        owner.selected.beginDrag(touchX, touchY);
                                        TurnSequencer turns = owner.turns;
                                        turns.grid.countEmpty();
                                        turns.grid.countKind2();
                                        turns.grid.countOwned();
                                        turns.moves++;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (!board.topRack.onTouch(action, touchX, touchY)) {
                    board.bottomRack.onTouch(action, touchX, touchY);
                }
            }
        }
    }
}
