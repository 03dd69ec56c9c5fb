/*
 * Checks that fitting "Play\nAgain" into a 200 by 40 box with a one-line limit still finishes, and
 * that it gives two lines whose total height stays within the box.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class TextLayoutTest {
    @Test
    public void fittingMoreParagraphsThanLinesGivesEachItsLineInsideTheBox() throws Exception {
        new GameHarness(480, 800);
        // a daemon thread, so a fit that never ends fails the test instead of hanging the run
        final TextLayout[] fit = new TextLayout[1];
        final Thread t = new Thread(() -> fit[0] = TextLayout.fitToBox("Play\nAgain", 0, 200f, 40f, 1));
        t.setDaemon(true);
        t.start();
        // After ten seconds the join returns even if the fit is still running; fit[0] then stays
        // null and the next assertion fails.
        t.join(10000);
        assertNotNull(fit[0]);
        assertEquals(2, fit[0].lineCount);
        assertTrue(fit[0].getTotalHeight() <= 40.01f);
    }
}
