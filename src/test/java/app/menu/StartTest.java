/*
 * Boots the game at 480 by 800 and waits for the scene to move from screen 0 to screen 1. It then
 * checks the splash and menu states after half a second and turns the menu by one page.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashParksTheGlowThenTheMenuShows() {
        final GameHarness game = new GameHarness(480, 800);
        assertEquals(0, game.scene().screen);
        assertTrue(game.until(1, 15000));
        final GameScene scene = game.scene();
        game.frames(500);
        assertEquals(3, scene.splash.state);
        assertEquals(50, scene.splash.frame.state);
        assertNotNull(scene.menu.board);
        assertEquals(50, scene.menu.buttons[2][0].state);
        // the corner button turns the menu page
        scene.onEvent(scene.menu.bottomBar, 0);
        game.frames(600);
        // A page is the full harness width, so the slide comes to rest at minus 480.
        assertEquals(-480f, scene.menu.slideX, 0.5f);
    }
}
