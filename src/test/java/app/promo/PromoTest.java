/*
 * Drives the promo tiles on the menu's second page through a 480 by 800 harness. It covers their
 * pulsing and line cycling, a sprite animation started from its hidden frame, the spin tile's
 * swirl screen, and the store intents that the tiles start. Each test begins with secondPage,
 * which answers the age keypad with 25 and lets the page turn finish before any tile is touched.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.GameHarness;
import app.menu.GameScene;
import app.puzzle.StringTable;
import app.ui.MenuButton;
import app.ui.screen.AnimatedSprite;
import app.ui.screen.ColumnLayout;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    public GameHarness game;

    /** Boots to the menu, answers the age keypad and turns to the page of the promo tiles. */
    public GameScene secondPage() {
        game = new GameHarness(480, 800);
        assertTrue(game.until(1, 15000));
        game.answerAge("25");
        final GameScene scene = game.scene();
        game.tap(scene.menu.bottomBar, 0, 0);
        // The 800 ms of frames let the page slide end before tiles are tapped.
        game.frames(800);
        return scene;
    }

    public static MenuButton tile(final GameScene scene, final int type) {
        // Maps a tile type to its menu slot: type 0 to row 1 column 0, 1 to row 1 column 1, 2 to
        // row 0 column 1, and 3 to row 0 column 2. The assertion fails if that slot holds a tile
        // of another type.
        final MenuButton tile = (MenuButton) new Object[] { scene.menu.buttons[1][0], scene.menu.buttons[1][1], scene.menu.buttons[0][1], scene.menu.buttons[0][2] }[type];
        assertEquals(type, tile.type);
        return tile;
    }

    @Test
    public void tilesPulseWhileNotInstalledAndRevealTheirLinesInTurn() {
        final GameScene scene = secondPage();
        final MenuButton spin = tile(scene, 0);
        assertEquals(50, spin.state);
        assertFalse(spin.highlighted);
        // type 2 promotes this app's own package, so it counts as installed and does not pulse
        assertTrue(tile(scene, 2).highlighted);
        int low = 255, high = 0;
        // The list starts with the line shown now and gains an entry only when the index changes,
        // so it records the order of lines and not how long each one lasted.
        final List<Integer> lines = new ArrayList<>(Arrays.asList(spin.itemIndex));
        for (int t = 0; t < 14000; t += 16) {
            game.frames(16);
            low = Math.min(low, spin.lastAlpha);
            high = Math.max(high, spin.lastAlpha);
            if (spin.itemIndex != lines.get(lines.size() - 1)) {
                lines.add(spin.itemIndex);
            }
        }
        // Within the 14 seconds the alpha has to dip below 80 and also rise above 240.
        assertTrue(low < 80 && high > 240);
        assertEquals(Arrays.asList(0, 1, 0), lines);
    }

    @Test
    public void anIconOverATileRangeFromAboveZeroShowsItsOwnSprites() {
        secondPage();
        final AnimatedSprite icon = new AnimatedSprite("Promo_E3D/ic", 4, 7, 400);
        icon.nextFrame = icon.currentFrame = icon.hiddenFrame;
        final Set<Integer> shown = new TreeSet<>();
        for (int t = 0; t < 800; t += 16) {
            icon.advance(16);
            shown.add(icon.frameIndex);
        }
        // Over 800 ms in 16 ms steps, the set of frame indices shown must be exactly 0, 1 and 2.
        assertEquals(new TreeSet<>(Arrays.asList(0, 1, 2)), shown);
    }

    @Test
    public void spinTileOpensTheSwirlScreenWhosePlayOpensTheStore() {
        final GameScene scene = secondPage();
        final MenuButton tile = tile(scene, 0);
        // The page slide offset is passed so the tap lands on the tile where the turned page draws
        // it.
        game.tap(tile, scene.menu.slideX, 0);
        assertEquals(5, scene.screen);
        final SwirlPromoScreen promo = (SwirlPromoScreen) scene.promo;
        // no touches while the spinner opens the screen
        game.tap(promo.closeButton, 0, 0);
        assertFalse(promo.closed);
        // There is one label sprite for every promo line but one.
        assertEquals(StringTable.promoLines.length - 1, promo.labelSprites.length);
        assertTrue(promo.labelSprites[0].getLineHeight() > 20);
        // Records the swirl's distinct state changes in order; the loop ends after six states or
        // 12 seconds.
        final List<Integer> states = new ArrayList<>(Arrays.asList(promo.swirl.prevState));
        boolean altShown = false;
        for (int t = 0; t < 12000 && states.size() < 6; t += 16) {
            game.frames(16);
            if (promo.swirl.prevState != states.get(states.size() - 1)) {
                states.add(promo.swirl.prevState);
            }
            // altShown latches true if, at any frame, the swirl is in state 5 with lines,
            // particles and alternate tiles all on at once.
            altShown |= promo.swirl.prevState == 5 && promo.showLines && promo.particlesActive && promo.swirl.swirlState.useAltTiles;
        }
        assertEquals(Arrays.asList(0, 3, 5, 7, 6, 3), states);
        assertTrue(altShown);
        assertFalse(promo.showLines || promo.particlesActive || promo.swirl.swirlState.useAltTiles);
        assertEquals(1, promo.phase);
        game.controller.pause().resume();
        // A pause and resume at this point leaves the swirl aiming at state 8.
        assertEquals(8, promo.swirl.targetState);
        game.tap(promo.closeButton, 0, 0);
        assertEquals(1, scene.screen);
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        // back closes it while it opens
        game.tap(tile, scene.menu.slideX, 0);
        game.activity.onBackPressed();
        game.frames(32);
        assertEquals(1, scene.screen);
        // Play opens the promoted game's store page and returns to the menu
        game.tap(tile, scene.menu.slideX, 0);
        game.frames(1500);
        game.tap(((SwirlPromoScreen) scene.promo).playButton, 0, 0);
        assertEquals(1, scene.screen);
        final Intent store = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + tile.gameKey, store.getDataString());
    }

    @Test
    public void gameTileOpensTheStoreDialog() {
        final GameScene scene = secondPage();
        final MenuButton tile = tile(scene, 3);
        game.tap(tile, scene.menu.slideX, 0);
        game.frames(1000);
        // After the 1000 ms of frames, the UI layer's focused item is the store dialog with id 10.
        final ColumnLayout dialog = (ColumnLayout) scene.uiLayer.focused;
        assertEquals(10, dialog.id);
        // Its left button, tapped with the dialog's top-left corner as offset, starts the same
        // market view intent as the spin screen's Play.
        game.tap(dialog.leftSprite, dialog.bounds.left, dialog.bounds.top);
        final Intent store = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + tile.gameKey, store.getDataString());
    }
}
