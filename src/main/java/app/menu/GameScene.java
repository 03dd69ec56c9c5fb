/*
 * Runs the game as a set of numbered screens held in screen: update(dt) advances whichever one is
 * current and decides when to move to the next, draw() paints it, and onTouch() routes input to
 * it. The dialog layer uiLayer sits above every screen, is updated each frame, takes all touches
 * and back presses while it holds an item, and is drawn over everything except the waiting
 * overlay. The splash is advanced and drawn every frame, whatever the screen. menuFrame,
 * pendingState and the level grid's nextState pass requests from event handlers to the next
 * update. A network result comes in from another thread through two volatile fields and is acted
 * on in update.
 */
package app.menu;

import android.content.Intent;
import android.net.Uri;

import app.anim.TweenAnimation;
import app.audio.SoundManager;
import app.board.Board;
import app.board.LevelManager;
import app.board.Piece;
import app.board.TouchTask;
import app.font.TextLayout;
import app.graphics.atlas.Sprite;
import app.promo.BaseScreen;
import app.promo.PromoScene;
import app.promo.SwirlPromoScreen;
import app.puzzle.AppSettings;
import app.puzzle.GameConfig;
import app.puzzle.StringTable;
import app.resources.GameActivity;
import app.resources.StringIds;
import app.title.puzzle.PuzzleBoard;
import app.ui.ItemCell;
import app.ui.LogoSplash;
import app.ui.MenuButton;
import app.ui.screen.ActionDispatcher;
import app.ui.screen.AgeDialog;
import app.ui.screen.ColumnLayout;
import app.ui.screen.SpriteLabel;
import app.ui.screen.ToggleButton;
import app.ui.screen.TouchNode;
import util.core.Logger;

import mobi.tepexob.gamelib.GLView;

/**
 * Owns the screens and runs them: splash, main menu, level grid, the level in play, promo screens
 * and the dialog layer. Screens: 0 splash, 1 menu, 2 menu leaving, 3 level grid, 4 level, 5 promo.
 */
public class GameScene implements TouchNode.StateListener, ActionDispatcher.Host, AgeDialog.Listener {
    public static int glowColor = 0x60203050;
    public final GameActivity host;
    public final ActionDispatcher uiLayer;
    public final app.ui.TitleScreen touchHandler;
    public TitleScreen menu;
    public final SpriteLabel overlay;
    public Board board;
    public ItemCell selectedCell;
    /**
     * 0 when nothing is pending; 25 asks for the next level and 30 for the level grid once the
     * board reaches state 7, and 24 makes the level grid open selectedCell's level once it has
     * left.
     */
    public int pendingState;
    /**
     * 0 makes showMenu queue the age dialog.
     */
    public int userAge;

    public final LogoSplash splash;
    public LevelGrid levelGrid;
    public BaseScreen promo;
    public int screen;
    /**
     * 0 while the menu is idle, 4 when leaving is requested, then 5 while menu.tweens runs, then
     * 6.
     */
    public int menuFrame;
    public int splashStep;
    public float lastY;
    public boolean scrolled;
    /**
     * -1 means no network result is waiting; update() resets it to -1 before acting on the result.
     */
    public volatile int requestCode = -1;
    public volatile boolean requestReachable;

    public GameScene(final GameActivity host) {
        this.host = host;
        uiLayer = new ActionDispatcher(this, GameConfig.defaultAction, GameConfig.buttonStyleA);
        touchHandler = new app.ui.TitleScreen(this);
        overlay = new SpriteLabel(0, 0x80000000);
        // The waiting text is fitted to a box of 80% of the screen width and 10% of its height.
        overlay.text = TextLayout.fitToBox(host.localized.getString(StringIds.waiting), 0, GLView.screenWidth * 0.8f, GLView.screenHeight * 0.1f, 1);
        final float w = GLView.screenWidth, h = GLView.screenHeight;
        splash = new LogoSplash(this, w, h, Math.min(w, h) * 0.8f);
        screen = 0;
        Logger.info("scene", "splash");
    }

    /**
     * Builds a new menu each time it is called: from the splash once it reaches step 3, and from
     * the level grid when it closes without a level chosen.
     */
    public void showMenu() {
        final float w = GLView.screenWidth, h = GLView.screenHeight;
        menu = new TitleScreen(host, this);
        menu.board = new PuzzleBoard((int) w, (int) (h * 0.4f), 4);
        menu.boardY = h * 0.25f;
        menu.menuSprite = new Sprite(0.0f, 0.0f);
        menu.menuSprite.setVertexColors(w, h, 0xFF000000);
        menu.tweens.setAnimation(4, new TweenAnimation(255, 0, 400, 0));

        // Buttons are 60% of the screen wide and centred: on a 1000-pixel-wide screen bw is 600
        // and x is (1000 - 600) / 2 = 200.
        final float bw = w * 0.6f, bh = h * 0.08f;
        final ToggleButton notice = labelled(host.localized.getString(StringIds.update), bw, bh * 0.7f, 0x3070C0);
        notice.dragCorrection.set((w - bw) / 2, h * 0.17f);
        final ToggleButton reset = labelled(StringTable.resetLabel, bw, bh, 0xA03030);
        reset.dragCorrection.set((w - bw) / 2, h * 0.8f);
        // Reset is enabled, and start reads "continue", only when menu.isActive(0) is true.
        reset.setEnabled(menu.isActive(0));
        final ToggleButton start = labelled(host.localized.getString(mobi.nullkm.logopuzzle.R.string.continue_game), bw, bh, 0x30A040);
        if (!menu.isActive(0)) {
            start.setText(StringTable.startLabel);
        }
        start.dragCorrection.set((w - bw) / 2, h * 0.68f);
        final TouchNode[] tiles = new TouchNode[MenuButton.entries.length];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = new MenuButton(this, i);
            // The tiles start one screen width to the right; drawMenu and onTouch shift every
            // button by menu.slideX, which brings them into view. Rows are 1.1 tile heights apart.
            tiles[i].dragCorrection.set(w + (w - MenuButton.baseWidth) / 2, h * 0.25f + i * MenuButton.baseHeight * 1.1f);
        }
        // onEvent and handleResult find buttons by these positions: [0][0] notice, [1][0] and
        // [1][1] tiles 0 and 1, [1][2] reset, [2][0] start.
        menu.buttons = new TouchNode[][] { { notice, tiles[2], tiles[3] }, { tiles[0], tiles[1], reset }, { start } };
        for (TouchNode[] col : menu.buttons) {
            for (TouchNode node : col) {
                // The update notice is shown only when the stored version code differs from the
                // running one.
                if (node != notice || AppSettings.versionChanged) {
                    node.show();
                }
            }
        }
        menu.bottomBar.show();
        menu.setState(0, false);
        menuFrame = 0;
        screen = 1;
        if (userAge == 0) {
            uiLayer.addItem(new AgeDialog(7, this, 0, mobi.nullkm.logopuzzle.R.drawable.btn235));
        }
        Logger.info("scene", "menu");
    }

    public final ToggleButton labelled(final String text, final float w, final float h, final int color) {
        final ToggleButton b = ToggleButton.createPlain(this, w, h, 0);
        // The second colour halves each channel: 0x30A040 >> 1 is 0x185020, and the mask clears
        // bits shifted across from the neighbouring channel.
        b.setColoredSprite(color, color >> 1 & 0x7F7F7F, 0xFF, 0x80);
        b.setLabelStyled(text, 0, 0, 1, 0xFFFFFFFF, 0xFF808080);
        return b;
    }

    /**
     * An open dialog takes the back press, even if it ignores it. Otherwise, in a level the back
     * press counts only while board.previousState is 2: the racks hide, the board goes to state 6
     * and pendingState 30 returns to the grid once the board reaches state 7.
     */
    public void onBackPressed() {
        if (!uiLayer.empty) {
            if (uiLayer.focused.phase != 3) {
                uiLayer.focused.onEnter();
            }
            return;
        }
        switch (screen) {
            case 1:
                menu.showPopup();
                break;
            case 3:
                if (levelGrid.state == 1) {
                    SoundManager.play(0);
                    levelGrid.nextState = 3;
                }
                break;
            case 4:
                if (board.previousState == 2) {
                    LevelManager.recordAction(0);
                    board.topRack.scheduleHide();
                    board.bottomRack.scheduleHide();
                    board.state = 6;
                    pendingState = 30;
                }
                break;
            case 5:
                promo.close();
                break;
        }
    }

    /**
     * update() acts on pendingState only once the board has reached state 7.
     */
    public void restartGame(final boolean next) {
        LevelManager.recordAction(next ? 1 : 0);
        pendingState = next ? 25 : 30;
    }

    /**
     * The parameter shadows the screen field, so close() goes to the promo page. Results 1 and 2
     * open the store page of tile 0's game for the swirl screen and of tile 1's for any other.
     */
    public void handleResult(final BaseScreen screen, final int result) {
        if (result == 1 || result == 2) {
            openUrl(storeUrl(screen instanceof SwirlPromoScreen ? ((MenuButton) menu.buttons[1][0]).gameKey : ((MenuButton) menu.buttons[1][1]).gameKey));
        }
        screen.close();
    }

    public static String storeUrl(final String packageId) {
        return "market://details?id=" + packageId;
    }

    public final void openUrl(final String url) {
        host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * With cancel null the dialog has a single button. The dialog is returned so the caller can
     * adjust it; payload carries the store URL for dialogs with id 10.
     */
    public final ColumnLayout showDialog(final int id, final String title, final String line, final String ok, final String cancel, final Object payload) {
        final ColumnLayout dialog = new ColumnLayout(id);
        dialog.addLabel(title, 9.0f, 0xFFE3E16B);
        dialog.addLabel(line, 6.0f, -1);
        dialog.setLeftLabel(ok);
        if (cancel != null) {
            dialog.setRightLabel(cancel);
        }
        dialog.payload = payload;
        uiLayer.addItem(dialog);
        return dialog;
    }

    @Override
    public void onEvent(final TouchNode node, final int type) {
        if (screen == 0 || node == splash.frame) {
            showDialog(11, host.localized.getString(StringIds.open), host.localized.getString(StringIds.s1), host.localized.getString(StringIds.ok), host.localized.getString(StringIds.cancel), null);
            return;
        }
        if (menu == null || screen != 1) {
            return;
        }
        if (node == menu.bottomBar) {
            SoundManager.play(9);
            menu.setState(menu.state == 0 ? 1 : 0, true);
        } else if (node == menu.buttons[2][0]) {
            SoundManager.play(9);
            for (TouchNode[] col : menu.buttons) {
                for (TouchNode n : col) {
                    n.hide();
                }
            }
            menu.bottomBar.hide();
            menu.tweens.reset();
            menuFrame = 4;
            screen = 2;
        } else if (node == menu.buttons[1][2]) {
            SoundManager.play(9);
            // The reset dialog puts "no" on the left and "yes" on the right.
            showDialog(1, host.localized.getString(StringIds.sets), host.localized.getString(StringIds.s2), host.localized.getString(StringIds.no), host.localized.getString(StringIds.yes), null).pressed = true;
        } else if (node == menu.buttons[0][0]) {
            showDialog(10, host.localized.getString(StringIds.update), host.localized.getString(StringIds.s3), host.localized.getString(StringIds.ok), host.localized.getString(StringIds.later), storeUrl(host.getPackageName()));
        } else if (node instanceof MenuButton) {
            final MenuButton tile = (MenuButton) node;
            SoundManager.play(9);
            // For a tile, type is its actionId: 0 opens the swirl promo, 1 the other promo, and
            // any other value a dialog with the store URL of the tile's game.
            switch (type) {
                case 0:
                    openPromo(new SwirlPromoScreen(this));
                    break;
                case 1:
                    openPromo(new PromoScene(this));
                    break;
                default:
                    showDialog(10, tile.title, host.localized.getString(StringIds.s4), host.localized.getString(StringIds.open), host.localized.getString(StringIds.cancel), storeUrl(tile.gameKey));
                    break;
            }
        }
    }

    /**
     * screen becomes 5 before onLoad(), so from the next update on the promo gets frame(dt) until
     * it sets closed.
     */
    public final void openPromo(final BaseScreen screen) {
        promo = screen;
        this.screen = 5;
        screen.onLoad();
        Logger.info("scene", "promo " + screen.getClass().getSimpleName());
    }

    // NetworkClient reports here from its own thread; update() handles it on the frame thread.
    public void onRequestDone(final int code, final boolean reachable) {
        // reachable is written before the code, so once update() sees a code other than -1, the
        // matching reachable value is already visible.
        requestReachable = reachable;
        requestCode = code;
    }

    public void update(final int dt) {
        // The waiting overlay is hidden; a reachable network opens this app's store page,
        // otherwise a one-button dialog is shown.
        if (requestCode != -1) {
            requestCode = -1;
            overlay.visible = false;
            Logger.info("scene", "network " + requestReachable);
            if (requestReachable) {
                openUrl(storeUrl(host.getPackageName()));
            } else {
                showDialog(3, host.localized.getString(StringIds.dialog_noinet_title), host.localized.getString(StringIds.dialog_noinet_msg1), host.localized.getString(StringIds.ok), null, null);
            }
        }
        uiLayer.update(dt);
        final int splashState = splash.advance(dt);
        // Only changes of the splash step are logged, not every frame.
        if (splashState != splashStep) {
            splashStep = splashState;
            Logger.info("scene", "splash step " + splashState);
        }
        // The splash frame is shown once, when the splash reaches step 3 and the frame is idle
        // with no state pending.
        if (splashState == 3 && splash.frame.state == 0 && splash.frame.nextState == -1) {
            splash.frame.show();
        }
        switch (screen) {
            case 0:
                if (splashState == 3) {
                    showMenu();
                }
                break;
            case 1:
            case 2:
                // The side tweens of the title and subtitle run only while the menu is idle.
                if (menuFrame == 0) {
                    menu.sideTweens[0].advance(dt);
                    menu.sideTweens[1].advance(dt);
                }
                final boolean gone = menu.update(dt, menuFrame);
                // The frame after leaving starts, 4 becomes 5; 5 becomes 6 once menu.tweens has
                // finished; in any other frame a true result from menu.update switches to the
                // level grid.
                if (menuFrame == 4) {
                    menuFrame = 5;
                } else if (menuFrame == 5 && menu.tweens.finished) {
                    menuFrame = 6;
                } else if (gone) {
                    // The level grid is built on first use and kept; nextState 0 makes it enter
                    // again.
                    if (levelGrid == null) {
                        levelGrid = new LevelGrid(this, 0);
                    }
                    levelGrid.nextState = 0;
                    screen = 3;
                    Logger.info("scene", "level grid");
                }
                break;
            case 3:
                levelGrid.update(dt);
                // The grid has closed: with pendingState 24 the selected level opens, otherwise
                // the menu is rebuilt.
                if (levelGrid.state == 4 && levelGrid.nextState == -1) {
                    if (pendingState == 24) {
                        pendingState = 0;
                        board = new Board(this, selectedCell.info);
                        touchHandler.showButtons(true);
                        screen = 4;
                        Logger.info("scene", "level " + selectedCell.info.index);
                    } else {
                        showMenu();
                    }
                }
                break;
            case 4:
                board.update(dt);
                if (board.previousState == 7 && pendingState != 0) {
                    // The next level opens only if 25 was asked and a later stage is unlocked:
                    // with board index 3 and currentIndex[0] 4 a new board for currentStage(0) is
                    // built; with currentIndex[0] still 3 play returns to the grid.
                    final boolean next = pendingState == 25 && LevelManager.currentIndex[0] > board.levelSpec.index;
                    pendingState = 0;
                    if (next) {
                        board = new Board(this, LevelManager.currentStage(0));
                        Logger.info("scene", "level " + board.levelSpec.index);
                    } else {
                        board = null;
                        levelGrid.nextState = 0;
                        screen = 3;
                        Logger.info("scene", "level grid");
                    }
                }
                break;
            case 5:
                // The menu from before the promo is kept, so closing returns straight to screen 1.
                if (promo.closed) {
                    promo = null;
                    screen = 1;
                    Logger.info("scene", "menu");
                } else {
                    promo.frame(dt);
                }
                break;
        }
    }

    /**
     * Layers go back to front: the current screen, the splash frame, the dialogs and the waiting
     * overlay last. The splash screen draws only the splash.
     */
    public void draw() {
        switch (screen) {
            case 1:
            case 2:
                drawMenu();
                break;
            case 3:
                levelGrid.draw();
                break;
            case 4:
                // The selected piece is drawn after the grid, racks and drop-zone pieces, so it
                // stays on top.
                board.grid.draw(0, true);
                board.topRack.draw(true);
                board.bottomRack.draw(true);
                for (Piece p : board.dropZone.tiles) {
                    p.drawCurrent();
                }
                if (board.selected != null) {
                    board.selected.drawCurrent();
                }
                if (board.grid.effects.active) {
                    GLView.MyStringDrawLinesAll(board.grid.effects.leftLabel.nativeHandle, board.grid.effects.centerX, board.grid.effects.centerY, 17);
                    GLView.MyStringDrawLinesAll(board.grid.effects.rightLabel.nativeHandle, board.grid.effects.centerX, board.grid.effects.centerY, 17);
                }
                touchHandler.draw();
                break;
            case 5:
                promo.render();
                break;
        }
        splash.drawFrame(0);
        if (splash.frame.state != 0) {
            splash.frame.dragTo(0, 0);
        }
        uiLayer.draw();
        overlay.draw(true, 0);
    }

    public final void drawMenu() {
        // Puzzle tiles and buttons move with menu.slideX and the bottom bar stays fixed; the
        // title's x comes from sideTweens[1] and the subtitle's y from sideTweens[0].
        final PuzzleBoard puzzle = (PuzzleBoard) menu.board;
        final float x = menu.slideX;
        for (PuzzleBoard.Tile[] column : puzzle.tiles) {
            for (PuzzleBoard.Tile tile : column) {
                GLView.Sprite2DDrawRot(tile.sprite.handle, x + tile.homeX, menu.boardY + tile.homeY, tile.spin);
                GLView.Sprite2DDrawRot(tile.numberSprite.handle, x + tile.homeX, menu.boardY + tile.homeY, tile.spin);
            }
        }
        GLView.Sprite2DDraw(TitleScreen.titleSprite.handle, menu.sideTweens[1].value, TitleScreen.titleOffset);
        GLView.Sprite2DDraw(TitleScreen.subtitleSprite.handle, GLView.screenWidth / 2, menu.sideTweens[0].value + TitleScreen.subtitleOffset);
        for (TouchNode[] col : menu.buttons) {
            for (TouchNode node : col) {
                node.dragTo(x, 0);
            }
        }
        menu.bottomBar.dragTo(0, 0);
        // The full-screen black sprite is drawn only while menuFrame is 5.
        if (menuFrame == 5) {
            GLView.Sprite2DDraw(menu.menuSprite.handle, 0, 0);
        }
    }

    /**
     * Actions are 0 down, 1 up and 2 move. An open dialog takes every touch; the splash frame
     * takes touches at state 50 except during a level.
     */
    public boolean onTouch(final int action, final float x, final float y) {
        if (!uiLayer.empty) {
            return uiLayer.onTouch(action, x, y);
        }
        if (splash.frame.state == 50 && screen != 4 && splash.frame.handleTouch(action, x, y)) {
            return true;
        }
        switch (screen) {
            case 1:
                if (menu.bottomBar.handleTouch(action, x, y)) {
                    return true;
                }
                for (TouchNode[] col : menu.buttons) {
                    for (TouchNode node : col) {
                        // A button is pressed on down and fires its listener with its actionId
                        // only when released over it.
                        if (action == 0 && node.pressAt(menu.slideX, 0, x, y)) {
                            return true;
                        }
                        if (action == 1 && node.releaseAt(menu.slideX, 0, x, y)) {
                            node.listener.onEvent(node, node.actionId);
                            return true;
                        }
                    }
                }
                return false;
            case 3:
                return touchGrid(action, x, y);
            case 4:
                // The level's buttons get touches only while board.previousState is 2 and no piece
                // is held; otherwise the board handles the touch at once, and the touch always
                // counts as handled.
                if (board.previousState == 2 && board.selected == null && touchHandler.handleTouch(action, x, y)) {
                    return true;
                }
                new TouchTask(board, action, x, y).run();
                return true;
            case 5:
                // Promo touches are passed on only after the opening transition, but are taken in
                // any phase.
                if (promo.phase == 1) {
                    promo.onTouch(action, x, y);
                }
                return true;
        }
        return false;
    }

    /**
     * Every touch counts as handled; cells respond only while the grid is in state 1.
     */
    public final boolean touchGrid(final int action, final float x, final float y) {
        if (touchHandler.handleTouch(action, x, y) || levelGrid.state != 1) {
            return true;
        }
        // Cells are tested at their scrolled position, below the header.
        final float dy = levelGrid.headerHeight + levelGrid.scrollOffset;
        final app.ui.screen.ValueSnapper scroller = levelGrid.scroller;
        switch (action) {
            case 0:
                lastY = y;
                scrolled = false;
                scroller.animation = null;
                for (ItemCell[] column : levelGrid.cells) {
                    for (ItemCell cell : column) {
                        cell.pressAt(0, dy, x, y);
                    }
                }
                break;
            case 2:
                // A move of more than four units from the last point turns the gesture into a
                // scroll; clearing pressedNode keeps the pressed cell from firing on release.
                if (Math.abs(y - lastY) > TouchNode.unitSize * 4 || scrolled) {
                    scrolled = true;
                    // The offset is held between maxOffset and 0: from -100, a drag of +150 gives
                    // min(0, 50) = 0.
                    scroller.offset = Math.max(scroller.maxOffset, Math.min(0, scroller.offset + y - lastY));
                    lastY = y;
                    TouchNode.pressedNode = null;
                }
                break;
            case 1:
                if (scrolled) {
                    // After a scroll, the release starts a 400 ms tween from the offset to the
                    // offset plus nearestOffset(offset), and no cell fires.
                    scroller.animation = new TweenAnimation(scroller.offset, scroller.offset + scroller.nearestOffset(scroller.offset), 400, 1);
                    break;
                }
                for (ItemCell[] column : levelGrid.cells) {
                    for (ItemCell cell : column) {
                        if (cell.releaseAt(0, dy, x, y)) {
                            cell.listener.onEvent(cell, cell.actionId);
                            return true;
                        }
                    }
                }
                break;
        }
        return true;
    }
}
