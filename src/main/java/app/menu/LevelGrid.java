/*
 * Builds and runs a two-column scrolling grid of level cells for one level group. The constructor
 * lays out the cells, the scroll stops and the slide-in tweens. onEvent only records nextState,
 * and update applies that change at its start, then advances scrolling, the cell animations and
 * the background colours. draw positions the visible rows and renders the header strips. State 4
 * is the resting state, in which draw and the per-frame part of update do nothing; states 2 and 3
 * return to 4 once every cell reports state 0.
 */
package app.menu;

import android.graphics.RectF;
import android.opengl.GLES20;

import app.anim.AnimationGroup;
import app.anim.TweenAnimation;
import app.audio.SoundManager;
import app.board.LevelManager;
import app.font.TextLayout;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureAtlas;
import app.graphics.atlas.TextureManager;
import app.ui.ItemCell;
import app.ui.screen.TouchNode;
import app.ui.screen.ValueSnapper;

import java.util.ArrayList;

import mobi.tepexob.gamelib.GLView;

import org.acra.ACRA;

/**
 * Screen of level grid.
 */
public class LevelGrid implements TouchNode.StateListener {
    /**
     * Index into LevelManager.currentIndex, and the group passed to stageAt and currentStage.
     */
    public final int levelGroup;
    /**
     * Owner scene: it supplies the touchHandler (header margin and buttons) and receives
     * selectedCell and pendingState when a cell is tapped.
     */
    public final GameScene game;
    /**
     * Built from stops; each update copies its offset into scrollOffset, which draw uses.
     */
    public final ValueSnapper scroller;
    /**
     * Only update changes this, by copying nextState.
     */
    public int state;
    /**
     * -1 means no pending change; onEvent and update both write it, and the next update consumes
     * it.
     */
    public int nextState;

    // touchable cells, [column][row]
    public final ItemCell[][] cells;
    /**
     * Row height, and each cell is halfWidth wide by cellSize tall.
     */
    public final float cellSize;

    /**
     * When true, entering state 0 tweens the scroller to the row of the current level; onEvent
     * sets it to whether the tapped cell is the current stage.
     */
    public boolean needsLayout;
    /**
     * Column width, and also the distance cells slide in and out.
     */
    public final float halfWidth;
    public final float headerHeight;
    /**
     * One scroll stop per row plus a closing stop at the grid's full height.
     */
    public final ArrayList<Float> stops;
    /**
     * Integer division, so an odd levelCount leaves the last level without a cell.
     */
    public final int rows;
    /**
     * Number of whole rows that fit in the snap region, plus one; used to bound visibleEnd.
     */
    public final int pageCount; // visible in a view

    // bg stuff
    public static Sprite frameSprite;
    public static Sprite lineSprite;
    public static Sprite backSprite;
    public static Sprite shadowSprite;
    /**
     * Scratch buffer for four vertex colours, overwritten twice in each update.
     */
    public static int[] gradientColors = new int[4];

    /**
     * Starts at Float.MAX_VALUE so the first update always sees a change and computes the visible
     * row range.
     */
    public float scrollOffset = Float.MAX_VALUE;
    /**
     * visibleStart and visibleEnd form the half-open range of rows that draw repositions.
     */
    public int visibleStart = 0;
    public int visibleEnd = 0;

    /**
     * Needs GLView's dimensions, game.touchHandler and LevelManager's level data ready, because it
     * reads all of them here.
     */
    public LevelGrid(GameScene aGame, int aLevelGroup) {
        game = aGame;
        levelGroup = aLevelGroup;
        headerHeight = game.touchHandler.margin;

        // background elements
        if (backSprite == null) {
            backSprite = new Sprite(0.0f, 0.0f);
            backSprite.setVertexColors(GLView.viewWidth, GLView.screenHeight * 0.05f, 0xFF << 24);

            lineSprite = new Sprite(0.0f, 1.0f);
            lineSprite.setVertexColors(GLView.viewWidth, GLView.screenHeight * 0.02f, 0xFF << 24);

            frameSprite = new Sprite(0.0f, 1.0f);
            frameSprite.setVertexColors(GLView.viewWidth, headerHeight, 0xFF << 24);

            shadowSprite = new Sprite(0.0f, 0.0f);
            shadowSprite.setVertexColors(GLView.viewWidth, GLView.viewHeight - GLView.screenHeight, 0xFF << 24);
        }

        // grid cells
        cellSize = (GLView.screenHeight - headerHeight - GLView.screenHeight * 0.025f) / 4f;
        halfWidth = GLView.viewWidth / 2f;
        // Shared ItemCell resources are loaded and sized once, on the first grid built.
        if (ItemCell.iconTex == -1) {
            ItemCell.iconTex = TextureManager.loadAjpTexture("Gui/level_icon");
            ItemCell.barTex = TextureManager.loadAjpTexture("Gui/elems");

            ItemCell.iconSize = cellSize * 0.8f;
            ItemCell.barSize = cellSize * 0.25f;

            int flags = 1;
            // firstY works out to zero (cellSize - 0.8·cellSize - 0.2·cellSize), and secondY is
            // 0.9·cellSize; with cellSize 170 the title lines sit at 0 and 153.
            float oy = cellSize * 0.2f;
            float firstY = cellSize - ItemCell.iconSize - oy;
            float secondY = cellSize - oy / 2f;
            ItemCell.titleBaseY = firstY;
            ItemCell.titleOffset = secondY;
            // Fills the shared 10×10 sprite cache; the thumbnail code later overwrites it, so a
            // level size above 10 would index past it.
            for (int i = 0; i < 10; ++i) {
                for (int j = 0; j < 10; ++j) {
                    ItemCell.spriteCache[i][j] = new Sprite(0.0f, 0.0f);
                }
            }
            // Finds the smallest fit scale over every level name of group 0, so all titles draw at
            // one common scale.
            float scale = Float.MAX_VALUE;
            int n = LevelManager.levelCount;
            for (int i = 0; i < n; ++i) {
                LevelManager.Stage st = LevelManager.stageAt(0, i);
                TextLayout l = TextLayout.fitToBox(st.level.name, 0, halfWidth, oy, flags);
                if (scale > l.scale) {
                    scale = l.scale;
                }
            }
            ItemCell.textScale = scale;
        }

        rows = LevelManager.levelCount / 2;
        cells = new ItemCell[2][rows];
        stops = new ArrayList<Float>();

        // Each row's stop sits 0.2 of a cell above the row top: with rows 3 and cellSize 100 the
        // stops are -20, 80, 180, then 300.
        float lineOffset = -cellSize * 0.19999999f;
        for (int row = 0; row < rows; ++row) {
            final float top = row * cellSize;
            for (int i = 0; i < 2; ++i) {
                LevelManager.Stage st = LevelManager.stageAt(aLevelGroup, row * 2 + i);
                ItemCell it = new ItemCell(halfWidth, cellSize, st, this);
                cells[i][row] = it;
                // Places the cell by column (0 or halfWidth) and by row top.
                it.dragCorrection.set(i * halfWidth, top);
            }
            stops.add(row * cellSize + lineOffset);
        }
        stops.add(rows * cellSize);

        // The scrollable area is the screen below the header.
        RectF snapRegion = new RectF(0, 0, GLView.screenWidth, GLView.screenHeight - headerHeight);
        scroller = new ValueSnapper(stops, snapRegion, false);

        // snap to the initial stop
        int first = !scroller.ascending ? 1 : 0;
        scroller.animation = null;
        int count = scroller.count;
        if (first >= count) {
            scroller.offset = scroller.offsets[count - 1];
        } else {
            float firstOffset = scroller.offsets[first];
            scroller.offset = firstOffset;
            if (first < count - 1) {
                float gap = firstOffset - scroller.offsets[first + 1];
                float half = (scroller.horizontal ? scroller.bounds.width() : scroller.bounds.height()) / 2f;
                if (gap < half) {
                    scroller.offset = scroller.offset + half;
                }
            }
        }
        float snapped = scroller.offset;
        // Adds the snapper's nearestOffset result to the chosen offset, so scrolling starts
        // snapped.
        scroller.offset = scroller.nearestOffset(snapped) + snapped;

        // Example: a region height of 700 with cellSize 170 gives (700 + 170) / 170 = 5 rows.
        pageCount = (int)((snapRegion.height() + cellSize) / cellSize);
        needsLayout = true;

        // slide-in animations
        for (int i = 0; i < 2; i++) {
            final float start = i == 0 ? -halfWidth : halfWidth;
            for (int row = 0; row < rows; ++row) {
                ItemCell cell = cells[i][row];
                AnimationGroup a = new AnimationGroup();
                a.setAnimation(2, new TweenAnimation(start, 0.0f, 400, 5));
                cell.seqShow = a;
                a.reset();
            }
        }
        // Starts resting, so nothing draws or animates until nextState is set to 0.
        state = 4;
        nextState = -1;
    }

    @Override
    public void onEvent(TouchNode sender, int param) {
        if (sender instanceof ItemCell) {
            ItemCell it = (ItemCell) sender;
            if (it.selected) {
                SoundManager.play(5);
                return;
            }
            needsLayout = it.info == LevelManager.currentStage(levelGroup);
            SoundManager.play(12);
            game.selectedCell = it;
            game.pendingState = 24;
            nextState = 2;
        }
    }

    /**
     * True only when every cell is in cellState; also true when there are no rows.
     */
    public final boolean allCellsAt(int cellState) {
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < rows; ++j) {
                if (cells[i][j].state != cellState) return false;
            }
        }
        return true;
    }

    public boolean isState(int aState) {
        return state == aState;
    }

    /**
     * Calls dragTo on each non-null cell in the visible row range, shifted by the header and the
     * scroll offset, then draws the background strips; the header handler draws last so it stays
     * on top.
     */
    public void draw() {
        if (state == 4)
            return;
        for (int i = 0; i < 2; ++i) {
            for (int j = visibleStart; j < visibleEnd; ++j) {
                ItemCell cell = cells[i][j];
                if (cell != null) {
                    cell.dragTo(0, headerHeight + scrollOffset);
                }
            }
        }
        GLView.Sprite2DDraw(backSprite.handle, 0, headerHeight);
        GLView.Sprite2DDraw(frameSprite.handle, 0, headerHeight);
        GLView.Sprite2DDraw(lineSprite.handle, 0, GLView.screenHeight);
        GLView.Sprite2DDraw(shadowSprite.handle, 0, GLView.screenHeight);
        game.touchHandler.draw();
    }

    /**
     * Mirror of the slide-in: left cells tween to -halfWidth and right cells to +halfWidth.
     */
    public final void slideCellsOut() {
        for (int i = 0; i < 2; ++i) {
            final float to = i == 0 ? -halfWidth : halfWidth;
            for (int row = 0; row < rows; ++row) {
                ItemCell it = cells[i][row];
                AnimationGroup a = new AnimationGroup();
                a.setAnimation(2, new TweenAnimation(0.0f, to, 400, 5));
                it.seqHide = a;
                a.reset();
            }
        }
    }

    public void update(int dt) {
        // apply delayed state
        if (nextState == state) nextState = -1;
        if (nextState != -1) {
            switch (nextState) {
                case 0:
                    // Cells above the current index are marked selected. Cells below it are active
                    // and get their full thumbnail. The cell at the current index is neither, so
                    // it gets a thumbnail showing only its solved pieces.
                    int currentStage = LevelManager.currentIndex[levelGroup];
                    for (int i = 0; i < 2; ++i) {
                        for (int j = 0; j < rows; ++j) {
                            ItemCell it = cells[i][j];
                            it.selected = it.info.index > currentStage;
                            if (!it.selected) {
                                it.active = currentStage > it.info.index;
                                if (it.active) {
                                    String url = "Content/images/tmbs/" + it.info.level.getHexId();
                                    // Frees the cell's previous atlas when it is not the one
                                    // registered for this level's image, so the load below doesn't
                                    // leak it.
                                    if (it.thumbAtlas != -1) {
                                        int atlas = TextureManager.findAtlas(url);
                                        if (atlas != it.thumbAtlas) {
                                            TextureManager.freeAtlas(it.thumbAtlas);
                                        }
                                        it.thumbAtlas = -1;
                                    }
                                    int atlas = TextureManager.loadAjpTexture(url);
                                    it.frame.setTextureAtlas(atlas, 0);
                                    it.frame.fitInside(ItemCell.iconSize, ItemCell.iconSize);
                                } else {
                                    float pg = LevelManager.progress[it.info.mode];
                                    // Rebuilds only when progress has changed, so reopening the
                                    // grid with unchanged progress reuses the cached texture.
                                    if (it.progress != pg) {
                                        it.progress = pg;

                                        // create cropped level thumbnail and cache it
                                        if (it.thumbAtlas != -1) {
                                            TextureManager.freeAtlas(it.thumbAtlas);
                                        }

                                        String name = it.info.level.getHexId();
                                        String path = "Content/images/tmbs/" + name;
                                        // The thumbnail is a square whose side is the icon's
                                        // smaller scaled dimension.
                                        float dimen = Math.min(it.icon.getScaledWidth(), it.icon.getScaledHeight());
                                        int atlas = TextureManager.loadAjpTexture(path);
                                        Sprite spr = Sprite.create();
                                        spr.setTextureAtlasFlip(atlas, 0, false, true);
                                        spr.fitInside(dimen, dimen);

                                        // render the scaled thumbnail into an offscreen texture
                                        String tmpPath = "Tmp_tmb_" + path;
                                        // Draws the flipped, fitted thumbnail centred into an
                                        // offscreen dimen×dimen texture, cleared to colour 0, with
                                        // alpha blending on.
                                        int tex = TextureManager.createTextureWithRBO(tmpPath, (int)dimen, (int)dimen);
                                        TextureAtlas bAtlas = TextureManager.getAtlas(tex);
                                        bAtlas.begin();
                                        GLES20.glEnable(GLES20.GL_BLEND);
                                        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                                        GLView.setClearColor(0);
                                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                        float c = 0.5f * dimen;
                                        GLView.Sprite2DDraw(spr.handle, c, c);
                                        bAtlas.end();
                                        bAtlas.releaseBuffers();
                                        // The source image is no longer needed once it has been
                                        // copied into the offscreen texture.
                                        TextureManager.freeAtlas(atlas);

                                        // cache sprites
                                        TextureManager.getAtlas(tex).atlasName = path;
                                        TextureAtlas atlas2 = TextureManager.getAtlas(tex);
                                        atlas2.addRegion(0, 0, dimen, dimen);
                                        // Splits the square into size×size tiles, each inset by
                                        // half of a 10% padding; dimen 120 and size 4 give d 30
                                        // and pad 3, so tile (x, y) starts at x·30 + 1.5 with side
                                        // 27.
                                        float d = dimen / it.info.size;
                                        float pad = d * 0.1f;
                                        for (int x = 0; x < it.info.size; ++x)
                                            for (int y = 0; y < it.info.size; ++y) {
                                                int uv = atlas2.addRegion(x * d + pad * 0.5f, y * d + pad * 0.5f, d - pad, d - pad);
                                                ItemCell.spriteCache[x][y] = new Sprite(0.0f, 0.0f);
                                                ItemCell.spriteCache[x][y].setTextureAtlasFlip(tex, uv, false, true);
                                            }

                                        // show solved pieces
                                        ArrayList<Integer> pieces = new ArrayList<Integer>();
                                        pieces.addAll(LevelManager.solvedIndices[it.info.mode]);
                                        // The name includes size and progress, so each progress
                                        // level gets its own texture.
                                        int uniqueAtlas = TextureManager.createTextureWithRBO("thumb_" + name + "_" + it.info.size + "_" + LevelManager.progress[it.info.mode], (int)dimen, (int)dimen);
                                        bAtlas = TextureManager.getAtlas(uniqueAtlas);
                                        bAtlas.begin();
                                        GLES20.glEnable(GLES20.GL_BLEND);
                                        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                                        GLView.setClearColor(0);
                                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                        for (int y = 0; y < it.info.size; ++y) {
                                            float offsetY = y * d;
                                            for (int x = 0; x < it.info.size; ++x) {
                                                // Piece index x·size + y selects spriteCache[y][x],
                                                // drawn at (y·d, (size-1-x)·d); for size 4 and d 30,
                                                // piece 1 draws sprite [1][0] at (30, 90).
                                                if (pieces.contains(x * it.info.size + y)) {
                                                    float tileOffset = (it.info.size - 1 - x) * d;
                                                    GLView.Sprite2DDraw(ItemCell.spriteCache[y][x].handle, offsetY, tileOffset);
                                                }
                                            }
                                        }
                                        bAtlas.end();
                                        bAtlas.releaseBuffers();
                                        // The intermediate tile texture is freed once the solved
                                        // pieces are composed into uniqueAtlas, which the cell
                                        // keeps.
                                        TextureManager.freeAtlas(tex);

                                        it.thumbAtlas = uniqueAtlas;
                                        it.frame.setTextureAtlas(uniqueAtlas, 0);
                                        it.frame.fitInside(ItemCell.iconSize, ItemCell.iconSize);
                                    }
                                }
                            }
                            // Every cell is shown, locked or not.
                            it.show();
                        }
                    }
                    if (needsLayout) {
                        // make current level visible
                        int currentRow = LevelManager.currentIndex[levelGroup] / 2 - 1;
                        currentRow = currentRow > 0 ? currentRow : 0;
                        scroller.animation = null;
                        int row = currentRow;
                        // A descending snapper has its stops shifted by one, so the row is bumped,
                        // then clamped to the valid offsets.
                        if (!scroller.ascending) {
                            ++row;
                        }
                        row = row >= scroller.count ? scroller.count - 1 : row < 0 ? 0 : row;
                        scroller.animation = new TweenAnimation(scroller.offset, scroller.offsets[row], 400, 1);
                    }
                // State 0 falls through to this case, so the header's settings and play buttons
                // also show while the cells animate in.
                case 1:
                    game.touchHandler.showButtons(false);
                    break;
                // States 2 and 3 do the same thing: slide out, hide every cell and hide the header
                // buttons.
                case 2:
                    slideCellsOut();
                    for (int i = 0; i < 2; ++i) {
                        for (int j = 0; j < rows; ++j) {
                            cells[i][j].hide();
                        }
                    }
                    game.touchHandler.hideButtons();
                    break;
                case 3:
                    slideCellsOut();
                    for (int i = 0; i < 2; ++i) {
                        for (int j = 0; j < rows; ++j) {
                            cells[i][j].hide();
                        }
                    }
                    game.touchHandler.hideButtons();
                    break;
            }
            // Set after the side effects so the per-state updates below run under the new state.
            state = nextState;
            nextState = -1;
        }

        // The resting state also skips the recolouring below.
        if (state == 4)
            return;
        game.touchHandler.advance(dt);

        // update scrolling
        if (scroller.animation != null) {
            // A failing tween is reported silently through ACRA instead of crashing the frame; the
            // animation is not cleared, so it is tried again on the next update.
            try {
                scroller.offset = scroller.animation.advance(dt);
                if (!scroller.animation.active) scroller.animation = null;
            } catch (Exception e) {
                ACRA.getErrorReporter().handleSilentException(new Exception("CATCHED: ", e));
            }
        }
        // The visible range is recomputed only when the offset moves.
        if (scrollOffset != scroller.offset) {
            scrollOffset = scroller.offset;

            // range of rows to draw
            final float pos = (-scrollOffset - cellSize * 0.5f) / cellSize;
            int index = (int)pos;
            if (pos < 0) {
                if (index != pos) --index;
                visibleStart = 0;
            } else visibleStart = index;

            visibleEnd = index + pageCount + 2;
            if (visibleEnd > rows) visibleEnd = rows;
        }

        // modal updates, callbacks, etc
        switch (state) {
            case 1:
                for (int i = 0; i < 2; ++i) {
                    for (int j = 0; j < rows; ++j) {
                        ItemCell it = cells[i][j];
                        it.updateState(dt);
                    }
                }
                break;
            case 0:
                for (int i = 0; i < 2; ++i) {
                    for (int j = 0; j < rows; ++j) {
                        ItemCell it = cells[i][j];
                        it.updateState(dt);
                    }
                }
                if (allCellsAt(50)) {
                    nextState = 1;
                }
                break;
            case 2:
            case 3:
                for (int i = 0; i < 2; ++i) {
                    for (int j = 0; j < rows; ++j) {
                        ItemCell it = cells[i][j];
                        it.updateState(dt);
                    }
                }
                if (allCellsAt(0)) {
                    nextState = 4;
                }
                break;
        }

        int glow = GameScene.glowColor;
        // opaque keeps glow's RGB with alpha forced to FF; the back strip goes from glow to opaque
        // across its vertices, and the line strip runs the other way.
        int opaque = 0xFF000000 | glow;
        gradientColors[0] = gradientColors[1] = glow;
        gradientColors[2] = gradientColors[3] = opaque;
        backSprite.setColors(gradientColors);

        gradientColors[0] = gradientColors[1] = opaque;
        gradientColors[2] = gradientColors[3] = glow;
        lineSprite.setColors(gradientColors);

        frameSprite.setColor(opaque);
        shadowSprite.setColor(opaque);
    }

}
