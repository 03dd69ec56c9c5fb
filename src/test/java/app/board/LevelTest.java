/*
 * Plays the whole game under Robolectric through GameHarness. Each test writes saved progress into
 * the "prg_0" preferences, boots the activity, answers the age keypad and opens the level grid. It
 * then plays with touches: action 0 is down, 1 is up and 2 is move. After each step it checks the
 * racks, the board grid, the free drop area and the saved progress. Touches must be followed by
 * frames so that animations and pending states settle. The screen values waited on are 1 after
 * boot, 3 for the level grid and 4 for a level in play.
 */
package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import app.GameHarness;
import app.audio.SoundManager;
import app.menu.GameScene;
import app.ui.ItemCell;
import app.ui.screen.AgeDialog;
import app.ui.screen.ColumnLayout;
import app.ui.screen.TouchNode;
import mobi.nullkm.logopuzzle.R;

/** The level grid and a level in play, driven by touches through GameScene. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    /**
     * Set by bootToGrid, which every test must call first; all helpers read them.
     */
    GameHarness game;
    GameScene scene;

    /** Saves progress as the game would have, boots, answers the age keypad and taps start. */
    void bootToGrid(final int stage, final String pieces) {
        final SharedPreferences.Editor prg = RuntimeEnvironment.getApplication().getSharedPreferences("prg_0", Context.MODE_PRIVATE).edit();
        // "id" is the current stage; "pts" is a comma list of pieces, which later checks count.
        prg.putInt("id", stage).putString("pts", pieces).commit();
        game = new GameHarness(480, 800);
        // Waits up to 15 s of game time for screen 1.
        assertTrue(game.until(1, 15000));
        game.frames(600);
        scene = game.scene();
        final AgeDialog age = (AgeDialog) scene.uiLayer.focused;
        // Keys 2 and 5 and then 11, which answerAge also uses as OK, so the age entered is 25.
        for (int key : new int[] { 2, 5, 11 }) {
            // 240 is half of the 480 px width, the same x that answerAge uses.
            tapNode(age.keys[key], 240, age.bounds.top);
        }
        game.frames(600);
        tapNode(scene.menu.buttons[2][0], 0, 0);
        // The scene reports screen 2 at once and reaches screen 3 after its transition.
        assertEquals(2, scene.screen);
        assertTrue(game.until(3, 3000));
        game.frames(800);
        assertEquals(1, scene.levelGrid.state);
    }

    /**
     * Taps the middle of the node, placed at its own position plus (x, y).
     */
    void tapNode(final TouchNode node, final float x, final float y) {
        game.tap(x + node.dragCorrection.x + node.width / 2, y + node.dragCorrection.y + node.height / 2);
    }

    ItemCell cell(final int stage) {
        // Two cells per row: stage s is in column s % 2, row s / 2, so stage 5 is at [1][2].
        return scene.levelGrid.cells[stage % 2][stage / 2];
    }

    void tapCell(final int stage) {
        // The header height and the current scroll are added so the tap follows the scrolled list.
        tapNode(cell(stage), 0, scene.levelGrid.headerHeight + scene.levelGrid.scrollOffset);
    }

    Board openStage(final int stage) {
        tapCell(stage);
        assertTrue(game.until(4, 3000));
        game.frames(800);
        return scene.board;
    }

    ShadowSoundPool sounds() {
        // The shadow records which sound resources were played.
        return shadowOf(SoundManager.pool);
    }

    /** Presses the first piece of a rack and pulls it out past the rack's inner edge. */
    Piece pullFromRack(final ScrollPanel rack) {
        final Piece piece = rack.items.get(0);
        final float x = rack.offsetX + rack.scrollOffset + piece.getScreenX();
        game.touch(0, x, piece.getScreenY());
        game.frames(32);
        // 4 px past the inner edge: below a top rack, above a bottom one.
        game.touch(2, x, rack.fromTop ? rack.topPosition + rack.panelHeight + 4 : rack.topPosition - 4);
        game.frames(250);
        // The piece counts as held only if the pull left the rack.
        assertSame(piece, scene.board.selected);
        return piece;
    }

    /** Moves the finger so the dragged piece (lifted by SLIDE_DISTANCE) lies at (x, y). */
    void moveTo(final float x, final float y) {
        final Piece p = scene.board.selected;
        // The finger is offset by dragX and SLIDE_DISTANCE so the lifted piece itself lands on (x,
        // y).
        game.touch(2, x - p.dragX, y + Piece.SLIDE_DISTANCE);
        game.frames(250);
        game.touch(2, x - p.dragX, y + Piece.SLIDE_DISTANCE);
        game.frames(32);
    }

    void dropOnCell(final int col, final int row) {
        final BoardGrid grid = scene.board.grid;
        // Cell centre: col 1 with 100 px cells is at offsetX + 150.
        moveTo(grid.offsetX + (col + 0.5f) * grid.cellSize, grid.top + (row + 0.5f) * grid.cellSize);
        game.touch(1, 0, 0);
        game.frames(250);
    }

    @Test
    public void gridLocksLaterStagesScrollsAndOpensTheChosenOne() {
        // Stage 1 is current, and two pieces of it are saved.
        bootToGrid(1, "0,1");
        assertTrue(cell(0).active);
        assertFalse(cell(1).selected || cell(1).active);
        // 2 of 16 pieces gives 0.125.
        assertEquals(2f / 16, cell(1).progress, 1e-6f);
        assertNotEquals(-1, cell(1).thumbAtlas);
        // Stages after the open one report selected, the flag that the tap on stage 2 below shows
        // as locked.
        assertTrue(cell(2).selected && cell(5).selected);
        // a finger drag scrolls, not taps, and the release snaps the list to a stop
        final float stop = scene.levelGrid.scroller.offsets[0];
        // 300 px below the first stop, then dragged 130 px up.
        final float x = 120, y = scene.levelGrid.headerHeight + stop + 300;
        game.touch(0, x, y);
        game.touch(2, x, y - 60);
        game.touch(2, x, y - 130);
        game.frames(16);
        game.touch(1, x, y - 130);
        game.frames(600);
        assertTrue(scene.levelGrid.scrollOffset < stop);
        // The release leaves the list within half a pixel of stop 0.
        assertEquals(0, scene.levelGrid.scroller.nearestOffset(scene.levelGrid.scrollOffset), 0.5f);
        // A drag opens no level.
        assertEquals(0, scene.pendingState);
        // a locked stage only sounds
        sounds().clearPlayed();
        tapCell(2);
        assertTrue(sounds().wasResourcePlayed(R.raw.snd05));
        assertEquals(0, scene.pendingState);
        assertEquals(1, scene.levelGrid.state);
        // an open one slides the grid out and starts its level
        tapCell(1);
        assertTrue(sounds().wasResourcePlayed(R.raw.snd12));
        assertEquals(24, scene.pendingState);
        assertSame(cell(1), scene.selectedCell);
        assertTrue(game.until(4, 3000));
        // The board holds the spec of stage 1.
        assertSame(LevelManager.stageAt(0, 1), scene.board.levelSpec);
    }

    @Test
    public void headerTitleRowsStackAroundTheGameTitle() {
        bootToGrid(0, null);
        final app.ui.TitleScreen header = scene.touchHandler;
        // Half heights; each row must end above the next row's top, with half a pixel of slack.
        final float row = header.titleFront.getScaledHeight() / 2, middle = header.gameTitleRight.getScaledHeight() / 2;
        assertTrue(header.titleY + row <= header.gameTitleY - middle + 0.5f);
        assertTrue(header.gameTitleY + middle <= header.titleBackY - row + 0.5f);
    }

    @Test
    public void piecesAreDealtDraggedDroppedAndPickedUp() throws InterruptedException {
        bootToGrid(0, null);
        tapCell(0);
        assertTrue(game.until(4, 3000));
        final Board board = scene.board;
        game.frames(100);
        // 100 ms in, the top rack is still sliding, somewhere inside the 480 px width.
        assertTrue(board.topRack.offsetX > 0 && board.topRack.offsetX < 480);
        game.frames(700);
        assertEquals(ScrollPanel.STATE_VISIBLE, board.topRack.state);
        assertEquals(ScrollPanel.STATE_VISIBLE, board.bottomRack.state);
        // All 16 pieces of the 4 by 4 picture are dealt into the two racks.
        assertEquals(16, board.topRack.items.size() + board.bottomRack.items.size());
        // a rack scrolls with the finger and flings on
        final ScrollPanel rack = board.bottomRack;
        final float ry = rack.topPosition + rack.panelHeight / 2;
        game.touch(0, 400, ry);
        game.frames(32);
        game.touch(2, 370, ry);
        game.frames(32);
        Thread.sleep(10); // the rack measures the fling speed on the wall clock
        game.touch(2, 340, ry);
        // The finger moved from 400 to 340, so the rack followed by -60.
        assertEquals(-60, rack.scrollOffset, 0.5f);
        game.touch(1, 340, ry);
        game.frames(1200);
        // After the release the fling carries the rack further.
        assertTrue(rack.scrollOffset < -60);
        // a piece pulled out of a rack follows the finger and hovers an empty cell
        final Piece piece = pullFromRack(board.topRack);
        // One piece is in hand, so 15 remain in the racks.
        assertEquals(15, board.topRack.items.size() + board.bottomRack.items.size());
        final BoardGrid grid = board.grid;
        moveTo(grid.offsetX + 1.5f * grid.cellSize, grid.top + 2.5f * grid.cellSize);
        assertEquals(grid.offsetX + 1.5f * grid.cellSize, piece.getScreenX(), 0.5f);
        // Column 1, row 2 is hovered.
        assertEquals(new android.graphics.Point(1, 2), grid.hoverCell);
        game.touch(1, 0, 0);
        game.frames(250);
        assertSame(piece, grid.grid[1][2]);
        assertNull(board.selected);
        // picked up from the grid, it hovers a rack slot and drops into the rack
        game.touch(0, piece.getScreenX(), piece.getScreenY());
        assertSame(piece, board.selected);
        assertNull(grid.grid[1][2]);
        moveTo(100, ry);
        assertTrue(rack.dropIndex >= 0);
        game.touch(1, 0, 0);
        game.frames(250);
        assertTrue(rack.items.contains(piece));
        // dropped beside the grid it stays in the free area, kept on screen
        final Piece loose = pullFromRack(board.topRack);
        // x = -40 is off the left edge; the y is 20 px below the square grid.
        moveTo(-40, grid.top + grid.width + 20);
        game.touch(1, 0, 0);
        game.frames(250);
        assertTrue(board.dropZone.tiles.contains(loose));
        // The piece is pulled back on screen, with its x clamped to half the drop zone's scale.
        assertEquals(board.dropZone.scale / 2, loose.getScreenX(), 0.5f);
        // and is picked up from there again
        game.touch(0, loose.getScreenX(), loose.getScreenY());
        assertSame(loose, board.selected);
        assertTrue(board.dropZone.tiles.isEmpty());
    }

    @Test
    public void aTouchMovesOnlyThePieceOrRackItMeans() throws InterruptedException {
        bootToGrid(0, null);
        final Board board = openStage(0);
        final BoardGrid grid = board.grid;
        // a slow drag scrolls the bottom rack a little; a later tap between two of its pieces
        // does not fling it again
        final ScrollPanel rack = board.bottomRack;
        final float ry = rack.topPosition + rack.panelHeight / 2;
        game.touch(0, 400, ry);
        game.touch(2, 370, ry);
        // 300 ms of wall clock between the moves keeps the fling speed low.
        Thread.sleep(300);
        game.touch(2, 340, ry);
        game.touch(1, 340, ry);
        game.frames(1200);
        final float stop = rack.scrollOffset;
        game.tap(rack.offsetX + stop + rack.items.get(2).position.x + rack.itemSize / 2, ry);
        game.frames(1200);
        assertEquals(stop, rack.scrollOffset, 0.5f);
        // a piece still sliding into its cell is picked up where it is drawn
        final Piece loose = pullFromRack(board.topRack);
        moveTo(240, grid.top + grid.width + 20);
        game.touch(1, 0, 0);
        game.frames(250);
        final Piece placed = pullFromRack(board.topRack);
        // Inside cell (1, 2) but off its centre, so the piece still slides after the drop.
        moveTo(grid.offsetX + 1.9f * grid.cellSize, grid.top + 2.1f * grid.cellSize);
        game.touch(1, 0, 0);
        // Only 48 ms pass, so the slide is not yet over.
        game.frames(48);
        game.touch(0, placed.getScreenX(), placed.getScreenY());
        assertSame(placed, board.selected);
        dropOnCell(1, 2);
        // a tap on the loose piece puts it back where it lay, not onto the cell just filled
        game.tap(loose.getScreenX(), loose.getScreenY());
        assertSame(placed, grid.grid[1][2]);
        assertTrue(board.dropZone.tiles.contains(loose));
        assertFalse(grid.pieces.contains(loose));
        // a dialog opened during a drag leaves the piece in hand, also for the board's own task
        final Piece held = pullFromRack(board.topRack);
        // A dialog numbered 90, with empty texts, opens while the piece is held.
        scene.showDialog(90, "", "", "", null, null);
        // A move task is run directly, as the board itself would run it.
        new TouchTask(board, 2, 240, 400).run();
        assertSame(held, board.selected);
    }

    @Test
    public void aSolvedBorderLocksAndTheSolvedPictureLeadsToTheNextStage() {
        bootToGrid(0, null);
        final Board board = openStage(0);
        final BoardGrid grid = board.grid;
        // inner pieces wait in the free area while the border is laid
        final float freeX = 240, freeY = grid.top + grid.width + 20;
        int border = 0;
        // 16 pieces minus the 4 inner ones leave 12 border pieces.
        while (border < 12) {
            final ScrollPanel rack = board.topRack.items.isEmpty() ? board.bottomRack : board.topRack;
            final Piece p = pullFromRack(rack);
            // A border piece lies in the first or last column or row.
            if (p.column == 0 || p.column == 3 || p.row == 0 || p.row == 3) {
                dropOnCell(p.column, p.row);
                assertSame(p, grid.grid[p.column][p.row]);
                border++;
            } else {
                moveTo(freeX, freeY);
                game.touch(1, 0, 0);
                game.frames(250);
            }
        }
        // Border pieces reach state 6 once the border is complete.
        assertEquals(6, grid.grid[0][0].state);
        assertEquals(6, grid.grid[3][2].state);
        assertTrue(grid.effects.active);
        // The saved "pts" now lists the 12 border pieces.
        assertEquals(12, LevelManager.prefs[0].getString("pts", "").split(",").length);
        game.frames(300);
        while (!board.topRack.items.isEmpty() || !board.bottomRack.items.isEmpty()) {
            final Piece p = pullFromRack(board.topRack.items.isEmpty() ? board.bottomRack : board.topRack);
            moveTo(freeX, freeY);
            game.touch(1, 0, 0);
            game.frames(250);
        }
        while (!board.dropZone.tiles.isEmpty()) {
            // The last tile is taken each time, so the list empties from its end.
            final Piece p = board.dropZone.tiles.get(board.dropZone.tiles.size() - 1);
            game.touch(0, p.getScreenX(), p.getScreenY());
            game.frames(250);
            assertSame(p, board.selected);
            dropOnCell(p.column, p.row);
        }
        // the whole picture: every piece locks, it animates, progress moves on, dialog 101 shows
        assertTrue(grid.animated);
        assertEquals(6, grid.grid[1][1].state);
        // The current stage and the saved "id" both move on to 1.
        assertEquals(1, LevelManager.currentIndex[0]);
        assertEquals(1, LevelManager.prefs[0].getInt("id", 0));
        final ColumnLayout dialog = (ColumnLayout) scene.uiLayer.focused;
        assertEquals(101, dialog.id);
        game.frames(600);
        // Read before the tap; "lvlWin" must be one higher afterwards.
        final int wins = LevelManager.winCount;
        tapNode(dialog.leftSprite, dialog.bounds.left, dialog.bounds.top);
        // A pendingState of -1 means nothing is pending, so the current state is checked instead.
        assertEquals(ScrollPanel.STATE_HIDDEN_OFF, board.topRack.pendingState == -1 ? board.topRack.state : board.topRack.pendingState);
        assertEquals(wins + 1, LevelManager.statPrefs.getInt("lvlWin", 0));
        game.frames(300);
        // A new board for the next stage replaces the old one.
        assertNotSame(board, scene.board);
        assertEquals(4, scene.screen);
        assertSame(LevelManager.stageAt(0, 1), scene.board.levelSpec);
    }

    @Test
    public void aSolvedStageReplaysItsAnimatedPicture() {
        // Stage 1 is current, so stage 0 is already solved.
        bootToGrid(1, null);
        final Board board = openStage(0);
        assertTrue(board.grid.animated);
        // A solved stage deals no pieces.
        assertEquals(0, board.topRack.items.size() + board.bottomRack.items.size());
        final float full = board.grid.width;
        // Runs at most 2 s of frames, until curve 0 drops more than 10 px below the full width.
        for (int t = 0; t < 2000 && board.grid.curves.getValue(0) > full - 10; t += 16) {
            game.frames(16);
        }
        assertTrue(board.grid.curves.getValue(0) < full - 10);
        game.tap(240, board.grid.top + full / 2);
        // The tap returns the curve to the full width, within 2 px.
        assertEquals(full, board.grid.curves.getValue(0), 2f);
    }

    @Test
    public void leavingUnsolvedCountsABreakAndKeepsTheLockedPieces() {
        // The pieces saved for stage 0 are 0 to 3, the first row.
        bootToGrid(0, "0,1,2,3");
        Board board = openStage(0);
        for (int col = 0; col < 4; col++) {
            // Each saved piece sits in its own column of row 0 and is locked.
            assertEquals(col, board.grid.grid[col][0].column);
            assertEquals(0, board.grid.grid[col][0].row);
            assertEquals(6, board.grid.grid[col][0].state);
        }
        // The 12 pieces that were not saved are dealt again.
        assertEquals(12, board.topRack.items.size() + board.bottomRack.items.size());
        final int breaks = LevelManager.breakCount;
        // the header's play button leaves the level
        tapNode(scene.touchHandler.playButtonAlt, 0, 0);
        assertEquals(breaks + 1, LevelManager.statPrefs.getInt("lvlBrk", 0));
        assertTrue(game.until(3, 3000));
        // The board that was left ends in state 7 and is dropped from the scene.
        assertEquals(7, board.previousState);
        assertNull(scene.board);
        game.frames(800);
        board = openStage(0);
        assertEquals(6, board.grid.grid[3][0].state);
        // The locked row survives reopening, and 12 pieces are dealt again.
        assertEquals(12, board.topRack.items.size() + board.bottomRack.items.size());
        // so does the back key
        game.activity.onBackPressed();
        assertTrue(game.until(3, 3000));
        // The back key also counts a break: two more than at the start.
        assertEquals(breaks + 2, LevelManager.breakCount);
        // and the header leaves the grid for the menu
        game.frames(800);
        tapNode(scene.touchHandler.playButton, 0, 0);
        // The header's other button goes back to screen 1.
        assertTrue(game.until(1, 3000));
    }
}
