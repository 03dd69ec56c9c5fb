/*
 * Runs the game with a Japanese system locale and checks the language picker: its rows and
 * highlighting, the confirmation in the chosen language, and the restart into that language with
 * new shader programs. It also checks the saved choice in the "langs" preferences, which skips the
 * picker until the shipped language count grows.
 */
package app.ui.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLES20;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGLES20;

import app.GameHarness;
import app.font.TextLayout;
import app.graphics.atlas.ShaderProgram;
import app.promo.MenuText;
import app.puzzle.StringTable;
import app.resources.GameActivity;

/** The system language is one the game does not ship, so a first start asks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class LanguageTest {
    private static TextView row(final AlertDialog d, final int i) {
        // Builds a fresh row view from the list's adapter, so the text and styling checked are
        // those the adapter gives that position.
        return (TextView) d.getListView().getAdapter().getView(i, null, d.getListView());
    }

    @Test
    public void firstStartPickerConfirmsInTheChosenLanguageAndRestartsInIt() {
        final GameHarness game = new GameHarness(480, 800);
        final AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals("DEUTSCH", row(picker, 0).getText().toString());
        // German is drawn in plain white, while English, the language in use, is yellow and bold.
        assertEquals(Color.WHITE, row(picker, 0).getCurrentTextColor());
        assertEquals("ENGLISH", row(picker, 1).getText().toString());
        assertEquals(Color.YELLOW, row(picker, 1).getCurrentTextColor());
        assertTrue(row(picker, 1).getTypeface().isBold());
        assertEquals("Play", StringTable.startLabel);
        // Choosing German does not switch at once; it first shows a confirmation titled in German.
        shadowOf(picker).clickOnItem(0);
        game.frames(100);
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sprache wechseln?", ((TextView) shadowOf(confirm).getCustomTitleView()).getText().toString());
        final GameActivity first = game.activity;
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.frames(100);
        // Confirming replaces the activity, which is how the test sees the restart.
        assertNotSame(first, game.activity);
        final SharedPreferences prefs = game.activity.getSharedPreferences("langs", 0);
        assertEquals("de", prefs.getString("lngSel", null));
        // The count of shipped languages is saved with the choice, and a later start compares
        // against it.
        assertEquals(2, prefs.getInt("numLngs", 0));
        // the restarted game keeps the choice without asking, in German, fonts included
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertEquals("Spielen", StringTable.startLabel);
        assertEquals("Wie alt bist du?", MenuText.ageTitle);
        assertTrue(game.until(1, 15000));
        // The loaded font's character set holds ß past index 0, so the German glyphs are
        // available.
        assertTrue(TextLayout.loadFont(0).charset.indexOf('ß') > 0);
    }

    /** Records the program that GL draws with. */
    @Implements(GLES20.class)
    public static class BoundProgram extends ShadowGLES20 {
        /**
         * Holds the program passed to the latest glUseProgram call; it is static and shared, just
         * as the shadowed method is.
         */
        static int id;

        @Implementation
        protected static void glUseProgram(final int program) {
            id = program;
        }
    }

    @Test
    @Config(shadows = BoundProgram.class)
    public void restartInTheChosenLanguageDrawsWithItsNewPrograms() {
        final GameHarness game = new GameHarness(480, 800);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        game.frames(100);
        final int before = ShaderProgram.programs[ShaderProgram.index].program;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.frames(100);
        // After the restart the current shader must have a new program, and that program must be
        // the one last bound through glUseProgram.
        assertNotEquals(before, ShaderProgram.programs[ShaderProgram.index].program);
        assertEquals(ShaderProgram.programs[ShaderProgram.index].program, BoundProgram.id);
    }

    @Test
    public void savedChoiceStartsWithoutAskingUntilMoreLanguagesShipAndTheCurrentOneOnlyCloses() {
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("langs", 0);
        // Seeds a saved German choice with a count of 2 before the harness starts.
        prefs.edit().putString("lngSel", "de").putInt("numLngs", 2).commit();
        new GameHarness(480, 800);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Spielen", StringTable.startLabel);
        // a build that ships more languages than were counted asks again
        prefs.edit().putInt("numLngs", 1).commit();
        Locale.setDefault(Locale.JAPANESE);
        final GameHarness game = new GameHarness(480, 800);
        final AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Showing the picker already stores the new count of 2.
        assertEquals(2, prefs.getInt("numLngs", 0));
        final GameActivity activity = game.activity;
        // Item 1, English, is the language the game is already in, so picking it closes the picker
        // with no confirmation and no restart.
        shadowOf(picker).clickOnItem(1);
        game.frames(100);
        assertFalse(picker.isShowing());
        assertSame(picker, ShadowDialog.getLatestDialog());
        assertSame(activity, game.activity);
        assertEquals("Play", StringTable.startLabel);
    }
}
