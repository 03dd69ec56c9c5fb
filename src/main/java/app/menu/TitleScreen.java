/*
 * Runs the title menu. The constructor loads the logo and subtitle from one atlas, fits them to
 * the screen, and sets up the intro tweens, a looping subtitle pulse and a corner button. Each
 * frame, update advances these along with the animated background puzzle board and the button
 * grid. buttons, board and menuSprite must be assigned before update runs, because it dereferences
 * them without checks. setState moves slideX by one screen width, either tweened or at once.
 */
package app.menu;

import app.anim.AnimationGroup;
import app.anim.AnimationState;
import app.anim.PlaybackSequence;
import app.anim.TweenAnimation;
import app.board.LevelManager;
import app.font.TextLayout;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.promo.MenuText;
import app.puzzle.AppSettings;
import app.resources.GameActivity;
import app.title.puzzle.Board;
import app.title.puzzle.PuzzleBoard;
import app.ui.screen.ColumnLayout;
import app.ui.screen.TouchNode;
import app.ui.screen.ToggleButton;

import mobi.tepexob.gamelib.GLView;

/**
 * Main menu screen
 */
public class TitleScreen {
    public final GameActivity activity;
    public final GameScene game;
    public final AnimationGroup tweens;
    public float menuY;

    /**
     * Static, so later instances overwrite them and the values are shared.
     */
    public static Sprite titleSprite;
    public static Sprite subtitleSprite;
    public static AnimationGroup effects;
    public static float titleOffset;
    public static float subtitleOffset;
    /**
     * Last pulse value applied to the subtitle; its scale is reset only when this changes.
     */
    public static float pulseScale;
    public static float subtitleScale;

    /**
     * Entry 0 tweens the subtitle vertically and entry 1 slides the title horizontally to screen
     * centre.
     */
    public final AnimationState[] sideTweens;
    public final ToggleButton bottomBar;
    public Sprite menuSprite;
    public TextLayout menuAnim;

    public AnimationState slideTween;
    public float slideX;

    /**
     * update casts this to PuzzleBoard, so it must hold one.
     */
    public Board board;
    public int state;
    public float boardY;
    public TextLayout boardAnim;

    public TouchNode[][] buttons;

    public TitleScreen(GameActivity anActivity, GameScene aGame) {
        activity = anActivity;
        game = aGame;

        // logo
        int atlas = TextureManager.loadAjpTexture("Gui/game_title");
        titleSprite = new Sprite(0.5f, 0.0f);
        titleSprite.setTextureAtlas(atlas, 0);
        // The title is scaled to the screen width; the subtitle is then sized and offset from the
        // title's scaled height.
        titleSprite.setScale(GLView.screenWidth / titleSprite.getWidth());

        subtitleSprite = new Sprite(0.5f, 0.0f);
        subtitleSprite.setTextureAtlas(atlas, 1);
        subtitleScale = titleSprite.getScaledHeight() * 0.5882353f / subtitleSprite.getHeight();
        subtitleSprite.setScale(subtitleScale);
        subtitleOffset = subtitleSprite.getScaledHeight() * 0.7058824f + titleSprite.getScaledHeight();
        titleOffset = subtitleSprite.getScaledHeight() * 0.7058824f;

        sideTweens = new AnimationState[] { new TweenAnimation(-subtitleSprite.getScaledHeight(), 0.0f, 400, 4),
                new TweenAnimation(-titleSprite.getScaledWidth() / 2f, GLView.screenWidth / 2, 400, 7) };

        effects = new AnimationGroup();
        // Keyframe values for the subtitle pulse, read back through getValue(0); the peak is 1.25
        // times subtitleScale.
        float[] animated = {1.0f, 1.0f, 1.25f, 1.0f, 1.0f};
        effects.setAnimation(0, new PlaybackSequence(animated, new int[] {5000, 400, 400, 0}, true));
        pulseScale = 1.0f;

        // corner button
        float side = GLView.viewWidth * 0.1f;
        bottomBar = ToggleButton.createLabeled(game, side, side, 0);
        bottomBar.setColoredSprite(0, 0, 0, 0);
        bottomBar.setIconLayout("Gui/btns_old", 9, 0x80FFFF, side, 1);
        bottomBar.dragCorrection.set(GLView.viewWidth - side * 1.2f, 0);

        tweens = new AnimationGroup();
    }

    public void showPopup() {
        ColumnLayout popup = new ColumnLayout(5);
        popup.addLabel(MenuText.headerLabel, 8, 0xFFE3E16B);
        popup.addLabel(MenuText.footerLabel, 7, 0xFFFFFFFF);
        popup.setLeftLabel(MenuText.leftLabel);
        popup.setRightLabel(MenuText.rightLabel);
        popup.pressed = true;
        game.uiLayer.addItem(popup);
    }

    /**
     * True when the current index at index is positive or, failing that, when progress at index is
     * above zero; one index serves both arrays.
     */
    public final boolean isActive(int index) {
        int current = LevelManager.currentIndex[index];
        return current > 0 ? true : LevelManager.progress[index] > 0;
    }

    /**
     * State 1 targets -screenWidth, state 2 targets +screenWidth, and any other state targets 0.
     */
    public final void setState(int aState, boolean animate) {
        state = aState;
        int target = 0;
        switch (state) {
            case 1:
                target = -GLView.screenWidth;
                break;
            case 2:
                target = GLView.screenWidth;
                break;
        }
        if (animate) {
            slideTween = new TweenAnimation(slideX, target, 400, 3);
        } else {
            slideTween = null;
            slideX = target;
        }
    }

    public boolean update(int dt, int frame) {
        tweens.update(dt);
        effects.update(dt);
        // Pushes the pulse into the sprite only when the value changes.
        if (pulseScale != effects.getValue(0)) {
            pulseScale = effects.getValue(0);
            subtitleSprite.setScale(subtitleScale * pulseScale);
        }

        if (slideTween != null) {
            slideX = slideTween.advance(dt);
            if (!slideTween.active) {
                slideTween = null;
            }
        }

        for (TouchNode[] col : buttons) {
            for (TouchNode node : col) {
                node.updateState(dt);
            }
        }

        boolean allDone = true;
        PuzzleBoard b = (PuzzleBoard)board;
        for (PuzzleBoard.Tile[] column : b.tiles) {
            for (PuzzleBoard.Tile tile : column) {
                if (tile.bounceAnim != null) {
                    // The bounce value, truncated to an int, becomes the top byte added to each
                    // base colour; a value of 128 adds 0x80000000.
                    int index = (int)tile.bounceAnim.advance(dt);
                    if (tile.animFrame != index) {
                        int comp = index << 24;
                        tile.animFrame = index;
                        tile.tintColors[0] = tile.colors[0] + comp;
                        tile.tintColors[1] = tile.colors[1] + comp;
                        tile.tintColors[2] = tile.colors[2] + comp;
                        tile.tintColors[3] = tile.colors[3] + comp;
                        tile.numberSprite.setColors(tile.tintColors);
                    }
                }
                // Counter 0 counts the delay down; counter 1 moves the tile until all three tweens
                // stop, then re-arms a 5000 delay and marks the tile done.
                boolean done = false;
                switch (tile.counter) {
                    case 0:
                        tile.delay -= dt;
                        if (tile.delay <= 0)
                            tile.counter++;
                        break;
                    case 1:
                        tile.homeX = tile.animX.advance(dt);
                        tile.homeY = tile.animY.advance(dt);
                        tile.spin = tile.animRot.advance(dt);
                        if (!tile.animX.active && !tile.animY.active && !tile.animRot.active) {
                            tile.delay = 5000;
                            tile.counter = 0;
                            done = true;
                        }
                        break;
                }
                allDone &= done;
            }
        }
        // Shuffles only when every tile finishes in the same frame; a board with no tiles shuffles
        // every frame.
        if (allDone) {
            b.shuffle(GLView.random.nextBoolean());
        }

        if (AppSettings.versionChanged && buttons[0][0].hidden) {
            buttons[0][0].show();
        }
        bottomBar.updateState(dt);

        // Frame 6 returns true only when every button is hidden and both side tweens have
        // finished. Frame 5 fades the menu sprite using tween 4 as the alpha. Frame 4 restarts
        // both side tweens after setTarget(false).
        switch (frame) {
            case 6:
                sideTweens[0].advance(dt);
                sideTweens[1].advance(dt);
                for (TouchNode[] col : buttons) {
                    for (TouchNode node : col) {
                        if (!node.hidden) return false;
                    }
                }
                return !sideTweens[0].active && !sideTweens[1].active;
            case 5:
                sideTweens[0].advance(dt);
                sideTweens[1].advance(dt);
                int comp = (int)tweens.getValue(4) << 24;
                menuSprite.setColor(0x00FFFFFF + comp);
                break;
            case 4:
                sideTweens[0].setTarget(false).restart();
                sideTweens[1].setTarget(false).restart();
                break;
        }
        return false;
    }

}
