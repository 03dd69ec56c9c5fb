/*
 * Checks Logger's static state: the console tag built from the prefix and the sequence counter,
 * and the trimming of the in-memory record buffer. plainTags resets the prefix after each test
 * because that state is shared by every test.
 */
package util.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @After
    public void plainTags() {
        Logger.configure("", false);
    }

    @Test
    public void tagCarriesPrefixAndTheCounterAfterTheRecord() {
        Logger.configure("LP", true);
        Logger.configure(null, false);
        // The buffered record shows the counter before it is bumped (41). The console tag shows it
        // afterwards, padded to five digits (00042).
        Logger.sequence = 41;
        Logger.debug("Tag", "hi");
        assertTrue(Logger.buffer.toString().endsWith("D_41_Tag_hi\n"));
        assertEquals("hi", ShadowLog.getLogsForTag("LP_00042_Tag").get(0).msg);
    }

    @Test
    public void bufferDropsTheOldestHalfPastTenThousandCharacters() {
        Logger.buffer.setLength(0);
        final StringBuilder old = new StringBuilder();
        for (int i = 0; i <= 10000; i++) {
            old.append((char) ('a' + i % 26));
        }
        Logger.buffer.append(old);
        Logger.sequence = 7;
        Logger.record('I', "T", "m");
        // The 10001 old characters lose their first 5000, leaving 5001 ahead of the new record.
        assertEquals(old.substring(5000) + "I_7_T_m\n", Logger.buffer.toString());
    }
}
