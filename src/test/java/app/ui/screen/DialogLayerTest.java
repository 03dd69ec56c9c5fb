/*
 * Exercises the menu's dialogs through the harness: settings with the sound toggle and a networked
 * store check, the exit popup, the progress reset confirmation, button press and relabel
 * behaviour, the version notice and the splash link. Helpers tap a node's centre offset by a page
 * or dialog position, wait 500 ms after each tap, and find the open dialog as the UI layer's
 * focused ColumnLayout, checked by id.
 */
package app.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.GameHarness;
import app.audio.SoundManager;
import app.board.LevelManager;
import app.font.TextLayout;
import app.menu.GameScene;
import app.puzzle.AppSettings;
import app.puzzle.StringTable;
import app.ui.FrameBorder;
import mobi.nullkm.logopuzzle.R;
import mobi.tepexob.gamelib.GLView;

/** The dialog layer's jobs, each driven by touches at the places the dialogs draw their buttons. */
@RunWith(RobolectricTestRunner.class)
public class DialogLayerTest {
    /**
     * Both fields are set by menu() and used by the helpers, so each test calls menu() first.
     */
    GameHarness game;
    GameScene scene;

    /** Boots to the menu and answers the age keypad. */
    void menu() {
        game = new GameHarness(480, 800);
        assertTrue(game.until(1, 15000));
        game.frames(600);
        scene = game.scene();
        final AgeDialog age = (AgeDialog) scene.uiLayer.focused;
        // Answers age 3 and confirms, leaving the UI layer free for the dialogs under test.
        AgeDialogTest.press(game, age, 3);
        AgeDialogTest.press(game, age, 11);
        game.frames(500);
    }

    void tap(final TouchNode node, final float x, final float y) {
        // The point is the node's centre after its drag correction, shifted by x and y, which
        // callers pass as the page slide or the dialog's top-left corner.
        game.tap(x + node.dragCorrection.x + node.width / 2, y + node.dragCorrection.y + node.height / 2);
    }

    /** The open dialog, after its slide-in. */
    ColumnLayout dialog(final int id) {
        game.frames(500);
        final ColumnLayout dialog = (ColumnLayout) scene.uiLayer.focused;
        assertEquals(id, dialog.id);
        // An animation value of exactly 0 means the slide-in has ended, so taps land where the
        // buttons rest.
        assertEquals(0f, dialog.animation.value, 0f);
        return dialog;
    }

    void tapLeft(final ColumnLayout d) {
        tap(d.leftSprite, d.bounds.left, d.bounds.top);
        game.frames(500);
    }

    void tapRight(final ColumnLayout d) {
        tap(d.rightSprite, d.bounds.left, d.bounds.top);
        game.frames(500);
    }

    void tapItem(final ColumnLayout d, final int id) {
        tap(d.findSpriteItem(id).sprite, 0, d.bounds.top);
        game.frames(500);
    }

    Intent started() {
        // Robolectric removes the intent from its queue, so each started activity is read once,
        // and a call returns null when nothing new has started.
        return shadowOf(game.activity).getNextStartedActivity();
    }

    @Test
    public void settingsToggleTheSoundAndAskTheStoreAfterANetworkCheck() throws Exception {
        menu();
        // The start button, offset by the page slide, leads to screen 3 within five seconds.
        tap(scene.menu.buttons[2][0], scene.menu.slideX, 0);
        assertTrue(game.until(3, 5000));
        game.frames(500);
        tap(scene.touchHandler.settingsButton, 0, 0);
        // the dialog slides in from above while the border rows scroll
        game.frames(100);
        final ColumnLayout settings = (ColumnLayout) scene.uiLayer.focused;
        // Reading both values mid-slide lets the next 100 ms show that they still move.
        final float slide = settings.animation.value, scroll = FrameBorder.scroll.value;
        assertTrue(slide < 0);
        game.frames(100);
        assertTrue(settings.animation.value > slide);
        assertNotEquals(scroll, FrameBorder.scroll.value, 0f);
        dialog(500);
        // Item 3 toggles sound; its indicator shows the main icon while sound is on.
        ToggleButton.ToggleIndicator icon = (ToggleButton.ToggleIndicator) settings.findSpriteItem(3).sprite.indicator;
        assertTrue(icon.showMain);
        tapItem(settings, 3);
        assertTrue(SoundManager.muted);
        assertTrue(GLView.preferences.getBoolean("snd", false));
        assertFalse(icon.showMain);
        assertTrue(scene.uiLayer.empty);
        // shown again after it closed; sound back on with the confirm sound
        tap(scene.touchHandler.settingsButton, 0, 0);
        ColumnLayout again = dialog(500);
        icon = (ToggleButton.ToggleIndicator) again.findSpriteItem(3).sprite.indicator;
        assertFalse(icon.showMain);
        // Clears the played sounds so the check below sees only the sound from the unmute tap.
        shadowOf(SoundManager.pool).clearPlayed();
        tapItem(again, 3);
        assertFalse(SoundManager.muted);
        assertFalse(GLView.preferences.getBoolean("snd", true));
        assertTrue(icon.showMain);
        assertTrue(shadowOf(SoundManager.pool).wasResourcePlayed(R.raw.snd10));
        // market info: its OK checks the network behind the "waiting" overlay; here the check
        // goes through a proxy that refuses, so the store cannot be reached
        tap(scene.touchHandler.settingsButton, 0, 0);
        tapItem(dialog(500), 4);
        final ColumnLayout info = dialog(2);
        final ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(final URI uri) {
                // Every URI goes through an HTTP proxy on a loopback port with no listener, so the
                // connection is refused.
                return Arrays.asList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort())));
            }

            @Override
            public void connectFailed(final URI uri, final SocketAddress sa, final IOException e) {
            }
        });
        try {
            tapLeft(info);
            assertTrue(scene.overlay.visible);
            // Real sleeps between frames give the network check time to end; the wait stops after
            // 1000 rounds.
            for (int i = 0; i < 1000 && scene.overlay.visible; i++) {
                Thread.sleep(10);
                game.frames(16);
            }
        } finally {
            // Restores the default selector even if the wait throws, so later tests reach the
            // network normally.
            ProxySelector.setDefault(saved);
        }
        assertFalse(scene.overlay.visible);
        // The failed check shows dialog 3 and starts no activity.
        final ColumnLayout noInternet = dialog(3);
        assertEquals(null, started());
        tapLeft(noInternet);
        assertTrue(scene.uiLayer.empty);
        // a reachable store opens this game's store page
        scene.onRequestDone(20, true);
        game.frames(32);
        final Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + game.activity.getPackageName(), store.getDataString());
    }

    static int closedPort() {
        // Binds an ephemeral loopback port and closes it on leaving the try, so the returned port
        // has no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void exitPopupClosesOnItsLeftButtonAndOnBackAndEndsTheGameOnItsRightButton() {
        menu();
        game.activity.onBackPressed();
        // Back with no dialog open shows dialog 5, and its left button closes it.
        tapLeft(dialog(5));
        assertTrue(scene.uiLayer.empty);
        game.activity.onBackPressed();
        dialog(5);
        // Back while dialog 5 is open closes it without finishing the activity.
        game.activity.onBackPressed();
        game.frames(500);
        assertTrue(scene.uiLayer.empty);
        assertFalse(game.activity.isFinishing());
        game.activity.onBackPressed();
        tapRight(dialog(5));
        // The right button stops the GL loop and finishes the activity.
        assertFalse(GLView.running);
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void resetConfirmClearsSavedProgress() {
        // Seeded points under prg_0 leave the reset button enabled when the menu starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("prg_0", 0).edit().putString("pts", "0,1").commit();
        menu();
        final ToggleButton reset = (ToggleButton) scene.menu.buttons[1][2];
        final ToggleButton start = (ToggleButton) scene.menu.buttons[2][0];
        assertTrue(reset.enabled);
        // The current label lines are kept so the test can later show that a reset relabels the
        // start button.
        final int[][] continueLabel = start.label.lines;
        tap(reset, scene.menu.slideX, 0);
        dialog(1);
        game.activity.onBackPressed();
        game.frames(500);
        // Back dismisses the confirmation without clearing the saved points.
        assertTrue(scene.uiLayer.empty);
        assertTrue(reset.enabled);
        assertEquals("0,1", game.activity.getSharedPreferences("prg_0", 0).getString("pts", null));
        tap(reset, scene.menu.slideX, 0);
        tapLeft(dialog(1));
        // The left button cancels, so reset stays enabled.
        assertTrue(reset.enabled);
        tap(reset, scene.menu.slideX, 0);
        tapRight(dialog(1));
        // The right button clears the level progress, the solved set and the saved points, and it
        // disables reset.
        assertEquals(0f, LevelManager.progress[0], 0f);
        assertTrue(LevelManager.solvedIndices[0].isEmpty());
        assertFalse(game.activity.getSharedPreferences("prg_0", 0).contains("pts"));
        assertFalse(reset.enabled);
        // Lays out startLabel with the button's font, width and height, for comparison with the
        // button's own label.
        final TextLayout play = new TextLayout(StringTable.startLabel, start.fontId, (int) start.bounds.width(), 1, start.bounds.height());
        assertTrue(Arrays.deepEquals(play.lines, start.label.lines));
        assertFalse(Arrays.deepEquals(continueLabel, start.label.lines));
    }

    @Test
    public void buttonsEndTheirPressOnReleaseToggleTheirAltIconAndRelabelAtTheirScale() {
        menu();
        final int[] events = new int[1];
        // Counts every state event from both nodes.
        final TouchNode.StateListener count = (node, id) -> events[0]++;
        // a draggable node's press ends with its release; a later release off every node fires nothing
        final TouchNode drag = new TouchNode(40, 40, true, true, count) {
            @Override
            public void draw(final float x, final float y) {
            }
        };
        final ToggleButton sound = ToggleButton.createLabeled(count, 40, 40, 0).setColoredSprite(0, 0, 0, 0).setIcon("Gui/btns", 1, 0xffffff);
        for (final TouchNode node : new TouchNode[] { drag, sound }) {
            node.show();
            // Steps each shown node through updates of 16, 500 and 16 ms before any touch.
            node.updateState(16);
            node.updateState(500);
            node.updateState(16);
        }
        drag.handleTouch(0, 10, 10);
        drag.handleTouch(1, 10, 10);
        // The second press and release, at 100,100, lie outside the 40 by 40 node.
        drag.handleTouch(0, 100, 100);
        drag.handleTouch(1, 100, 100);
        assertEquals(1, events[0]);
        // a release swaps an icon that has an alternate sprite
        final ToggleButton.ToggleIndicator icon = (ToggleButton.ToggleIndicator) sound.indicator;
        icon.altSprite = app.graphics.atlas.Sprite.create();
        // Gives the indicator an alternate sprite so that a release can swap to it.
        icon.hasAlt = true;
        sound.handleTouch(0, 10, 10);
        sound.handleTouch(1, 10, 10);
        assertFalse(icon.showMain);
        // start relabelled while it scales out keeps the button's scale
        final ToggleButton start = (ToggleButton) scene.menu.buttons[2][0];
        start.hide();
        game.frames(200);
        assertNotEquals(1f, start.scale, 0.05f);
        start.setText(StringTable.startLabel);
        // The new label's scale is the layout scale times the button's current scale.
        assertEquals(start.layoutScale * start.scale, start.label.scale, 1e-6f);
    }

    @Test
    public void versionNoticeOpensThisGamesStorePage() {
        // A saved version of -1 and a fresh onCreate come before the menu boots, so the version
        // notice button is in state 50.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit().putInt("version", -1).commit();
        AppSettings.context.onCreate();
        menu();
        final ToggleButton notice = (ToggleButton) scene.menu.buttons[0][0];
        assertEquals(50, notice.state);
        tap(notice, scene.menu.slideX, 0);
        final ColumnLayout d = dialog(10);
        // The dialog carries this game's store link as its payload, and its left button opens that
        // link.
        assertEquals("market://details?id=" + game.activity.getPackageName(), d.payload);
        tapLeft(d);
        assertEquals("market://details?id=" + game.activity.getPackageName(), started().getDataString());
    }

    @Test
    public void splashGlowOpensTheDeveloperPage() {
        menu();
        tap(scene.splash.frame, 0, 0);
        tapLeft(dialog(11));
        final Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }
}
