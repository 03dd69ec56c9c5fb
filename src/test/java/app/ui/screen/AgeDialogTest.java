/*
 * Checks the age keypad shown on the menu at first start. Taps land on the centre of each key
 * where it is drawn, and the typed value stays at most two digits. Key 11 pressed with a value
 * commits that value to the scene's userAge and closes the dialog.
 */
package app.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.GameHarness;
import app.menu.GameScene;
import mobi.tepexob.gamelib.GLView;

@RunWith(RobolectricTestRunner.class)
public class AgeDialogTest {
    /** Taps the middle of a key where the dialog draws it: screen centre + key offset, item top. */
    static void press(final GameHarness game, final AgeDialog dialog, final int key) {
        final ToggleButton button = dialog.keys[key];
        game.tap(GLView.screenWidth / 2 + button.dragCorrection.x + button.width / 2, dialog.bounds.top + dialog.animation.value + button.dragCorrection.y + button.height / 2);
    }

    @Test
    public void keypadTakesAnAgeOfOneOrTwoDigitsThenCloses() {
        final GameHarness game = new GameHarness(480, 800);
        assertTrue(game.until(1, 15000));
        game.frames(600);
        final GameScene scene = game.scene();
        final AgeDialog dialog = (AgeDialog) scene.uiLayer.focused;
        press(game, dialog, 11);
        press(game, dialog, 10);
        // Keys 11 and 10 on an empty input add nothing.
        assertEquals("", dialog.input);
        press(game, dialog, 2);
        press(game, dialog, 6);
        press(game, dialog, 7);
        // Key 7 after two digits is dropped.
        assertEquals("26", dialog.input);
        press(game, dialog, 0);
        press(game, dialog, 10);
        // Key 0 followed by key 10 turns 26 into 20.
        assertEquals("20", dialog.input);
        game.frames(500);
        // Half a second later the dialog still holds focus and no age has been set.
        assertSame(dialog, scene.uiLayer.focused);
        assertEquals(0, scene.userAge);
        press(game, dialog, 11);
        game.frames(500);
        assertEquals(20, scene.userAge);
        assertTrue(scene.uiLayer.empty);
    }
}
