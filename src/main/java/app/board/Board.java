/*
 * Builds one puzzle level on screen and runs it each frame. The constructor lays out the grid and
 * two scrolling racks from the screen size, cuts the level picture into pieces, and puts any
 * preset pieces on the grid. It shuffles the remaining pieces across the racks and loads the full
 * picture. update() is a small state machine: writing a value to state runs that state's entry
 * step once on the next call, and previousState then chooses the per-frame work. TouchTask reads
 * and changes selected, the racks, the drop zone and turns.
 */
package app.board;

import java.util.ArrayList;

import app.anim.AnimationGroup;
import app.anim.AnimationState;
import app.anim.TweenAnimation;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.menu.GameScene;
import app.ui.screen.TouchNode;

import mobi.tepexob.gamelib.GLView;

public final class Board {

    public final GameScene host;
    public final LevelManager.Stage levelSpec;
    public final int mode;
    public final BoardGrid grid;
    public final float headerHeight;
    public final float boardY;
    public final ScrollPanel topRack;
    public final ScrollPanel bottomRack;
    public final Cell dropZone;
    public final float dragSize;

    /**
     * The piece being dragged, or null when nothing is in hand; TouchTask sets it on a grab and
     * clears it on every release.
     */
    public Piece selected;
    public final ArrayList<TouchNode> animations;
    public final AnimationState timer;
    /**
     * Active state; update() uses it to choose its per-frame work.
     */
    public int previousState;
    /**
     * Pending request. Any nonzero value that differs from previousState runs its entry step once
     * and is then reset to 0, so requesting the already active state does nothing.
     */
    public int state;
    public final TurnSequencer turns;

    public Board(GameScene host, LevelManager.Stage levelSpec) {
        this.host = host;
        this.levelSpec = levelSpec;
        this.mode = levelSpec.mode;
        // The level counts as solved when its stored progress index is past this stage's index; a
        // solved level deals no pieces.
        boolean solved = LevelManager.currentIndex[mode] > levelSpec.index;
        float screenH = GLView.screenHeight;
        this.headerHeight = host.touchHandler.margin;
        // Layout runs along the screen height. The board is the screen width plus a 5% margin
        // block on each side, and the space left over is split evenly above and below it. For
        // example, with width 1000, height 2000 and headerHeight 100: blockW = 50, boardW = 1100,
        // freeSpace = 400, rackW = min(400, 300) = 300.
        float blockW = GLView.screenWidth * 0.05f;
        float boardW = (GLView.screenWidth + blockW * 2.0f);
        float freeSpace = (screenH - headerHeight - boardW) / 2.0f;
        float rackW = Math.min(freeSpace, 0.15f * screenH);
        boardY = headerHeight + freeSpace;
        // With the example above, the top rack is placed at y = 2000 - 350 = 1650 and the bottom
        // rack at y = 100 + 50 = 150, while boardY = 500.
        topRack = new ScrollPanel(this, false, GLView.screenWidth, rackW, 0, screenH - (freeSpace + rackW) / 2.0f);
        bottomRack = new ScrollPanel(this, true, GLView.screenWidth, rackW, 0, headerHeight + (freeSpace - rackW) / 2.0f);
        grid = new BoardGrid(this, GLView.screenWidth, 0, boardY, blockW, levelSpec, solved);

        ArrayList<Piece> rackItems = new ArrayList<>();
        ArrayList<Piece> placed;
        if (solved) {
            placed = new ArrayList<>();
        } else {
            int size = levelSpec.size;
            // Every cell index from 0 to size*size - 1 is offered to the mosaic builder, so a size
            // of 4 passes 0..15.
            ArrayList<Integer> cells = new ArrayList<>();
            for (int i = 0; i < size * size; i++) {
                cells.add(Integer.valueOf(i));
            }
            placed = LevelManager.buildMosaic(this, levelSpec, cells);
            // Presets are applied only when this mode has nonzero progress.
            if (LevelManager.progress[mode] != 0.0F) {
                // Put the level's preset pieces straight onto the grid.
                ArrayList<Integer> preset = new ArrayList<>();
                preset.addAll(LevelManager.solvedIndices[mode]);
                int cols = levelSpec.size;
                for (int i = 0; i < placed.size(); i++) {
                    Piece piece = placed.get(i);
                    // The index is row-major: with 4 columns, row 2 and column 1 give 9. Because
                    // it is a boxed Integer, remove() below drops that value from preset, not the
                    // element at that position.
                    Integer cellIndex = piece.row * cols + piece.column;
                    if (preset.indexOf(cellIndex) >= 0) {
                        preset.remove(cellIndex);
                        int col = piece.column;
                        int row = piece.row;
                        float cellSize = grid.cellSize;
                        // The piece is centred in its cell: cellSize 100, offsetX 50 and column 1
                        // give px = 150 + 50 = 200.
                        float px = (col + 0.5F) * cellSize + grid.offsetX;
                        float py = (row + 0.5F) * cellSize + grid.top;
                        grid.grid[col][row] = piece;
                        piece.position.set(px, py);
                        grid.pieces.add(piece);
                        piece.setSize(grid.cellSize, false);
                        piece.placeInSlot();
                        // If the presets fill every cell, the grid is flagged as animated, and
                        // update() then scales the picture instead of updating pieces.
                        if (grid.pieces.size() == grid.size * grid.size) {
                            grid.animated = true;
                        }
                        placed.remove(piece);
                        // Removing the piece shifts the list left, so i steps back to visit the
                        // element that moved into its slot.
                        i--;
                    }
                }
            }
        }
        // Only pieces still left in placed are dealt to the racks.
        rackItems.addAll(placed);
        ArrayList<Piece> dropItems = new ArrayList<>();
        if (!rackItems.isEmpty()) {
            // Shuffle the pieces and deal them alternately to both racks.
            ArrayList<Piece> tmp = new ArrayList<>();
            do {
                Piece p = rackItems.get(GLView.random.nextInt(rackItems.size()));
                rackItems.remove(p);
                tmp.add(p);
            } while (!rackItems.isEmpty());
            ArrayList<Piece> top = new ArrayList<>();
            ArrayList<Piece> bottom = new ArrayList<>();
            int n = tmp.size();
            // Pieces are dealt in pairs, top then bottom, and an odd leftover goes to the top
            // rack: 7 pieces give 4 to the top and 3 to the bottom.
            for (int i = 0; i < n / 2; i++) {
                top.add(tmp.get(0));
                tmp.remove(0);
                bottom.add(tmp.get(0));
                tmp.remove(0);
            }
            if (!tmp.isEmpty()) {
                top.add(tmp.get(0));
            }
            topRack.addItems(top);
            bottomRack.addItems(bottom);
        }
        if (!dropItems.isEmpty()) {
            ArrayList<Piece> tmp = new ArrayList<>();
            do {
                Piece p = dropItems.get(GLView.random.nextInt(dropItems.size()));
                dropItems.remove(p);
                tmp.add(p);
            } while (!dropItems.isEmpty());
        }
        grid.pictureTexture = TextureManager.loadAjpTexture("Content/images/full/" + grid.config.level.getHexId());
        Sprite picture = Sprite.create();
        picture.setTextureAtlas(grid.pictureTexture, 0);
        grid.pictureSprite = picture;
        picture.fitInside(grid.width, grid.width);
        // The drop zone's scale is the mean of the grid cell size and the rack item gap, and a
        // dragged piece uses the larger of the two: cellSize 80 and itemGap 120 give 100 and 120.
        dropZone = new Cell(this, (grid.cellSize + topRack.itemGap) / 2.0f);
        dragSize = Math.max(grid.cellSize, topRack.itemGap);
        selected = null;
        animations = new ArrayList<>();
        timer = new TweenAnimation(0.0f, 1.0f, 2000, true);
        previousState = 0;
        // Starting with a request for state 2 makes the first update() take the initial counts and
        // show the racks.
        state = 2;
        turns = new TurnSequencer(grid, topRack, bottomRack, dropZone);
    }

    /**
     * Runs one frame. First comes a pending state's entry step. Then the racks, drop-zone tiles,
     * dragged piece, timer and animation nodes advance by dt. Last comes the per-state work.
     */
    public void update(int dt) {
        boolean allDone = true;
        if (state != 0 && state != previousState) {
            switch (state) {
                case 2:
                    // Take the initial counts once.
                    TurnSequencer seq = turns;
                    // The ready flag stops the counts being taken again if state 2 is requested a
                    // second time.
                    if (!seq.ready) {
                        seq.grid.countEmpty();
                        seq.grid.countKind2();
                        seq.grid.countOwned();
                        seq.firstCount = seq.rackOne.countType(seq.kind);
                        seq.secondCount = seq.rackTwo.countType(seq.kind);
                        seq.dropZone.countTilesOfKind(seq.kind);
                        seq.moves = 0;
                        seq.ready = true;
                    }
                    topRack.pendingState = bottomRack.pendingState = ScrollPanel.STATE_SHOWN_OFF;
                    break;
                // Entering 6 hides every animation node; case 6 further down then waits for them
                // to settle.
                case 6:
                    for (TouchNode node : animations) {
                        node.hide();
                    }
                    break;
                // Entering 7 frees every mask and border atlas listed in LevelManager and empties
                // both lists.
                case 7:
                    for (Integer id : LevelManager.maskTextures) {
                        TextureManager.freeAtlas(id);
                    }
                    LevelManager.maskTextures.clear();
                    for (LevelConfig cfg : LevelManager.mosaics) {
                        TextureManager.freeAtlas(cfg.borderTexture);
                    }
                    LevelManager.mosaics.clear();
                    break;
            }
            previousState = state;
            state = 0;
        }
        host.touchHandler.advance(dt);
        topRack.update(dt);
        bottomRack.update(dt);
        for (Piece p : dropZone.tiles) {
            p.update(dt);
        }
        if (selected != null) {
            selected.update(dt);
        }
        timer.advance(dt);
        for (TouchNode node : animations) {
            node.updateState(dt);
        }
        switch (previousState) {
            case 2:
                // Once the grid is flagged animated, it plays its curve and scales the picture
                // sprite square by the curve's first value. Before that, each placed piece is
                // updated instead.
                if (grid.animated) {
                    grid.curves.update(dt);
                    float scale = grid.curves.getValue(0);
                    grid.pictureSprite.fitInside(scale, scale);
                } else {
                    for (Piece p : grid.pieces) {
                        p.update(dt);
                    }
                }
                if (grid.effects.active) {
                    AnimationGroup ag = grid.effects.effects;
                    if (ag.finished) {
                        grid.effects.active = false;
                    } else {
                        ag.update(dt);
                        grid.effects.leftLabel.setScale(ag.getValue(0));
                        grid.effects.rightLabel.setScale(ag.getValue(0));
                        // Channel 4 of the group becomes the alpha byte: 128 gives 0x80FFFFFF for
                        // the white left label and 0x80000000 for the black right label.
                        int alpha = (int) ag.getValue(4);
                        GLView.MyStringSetColor(grid.effects.leftLabel.nativeHandle, 0xFFFFFF | (alpha << 24));
                        GLView.MyStringSetColor(grid.effects.rightLabel.nativeHandle, (alpha << 24) | 0);
                    }
                }
                return;
            case 6:
                // Stays in 6 until every node reports state 0, then requests 7, whose entry step
                // runs on the next call.
                for (TouchNode node : animations) {
                    if (node.state != 0) {
                        allDone = false;
                        break;
                    }
                }
                if (allDone) {
                    state = 7;
                }
                return;
        }
    }
}
