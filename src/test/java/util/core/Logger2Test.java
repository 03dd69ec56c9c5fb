package util.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Logger2Test {
    @After
    public void plainTags() {
        Logger2.configure("", false);
    }

    @Test
    public void tagCarriesPrefixAndTheCounterAfterTheRecord() {
        Logger2.configure("LP", true);
        Logger2.configure(null, false);
        Logger2.sequence = 41;
        Logger2.debug("Tag", "hi");
        assertTrue(Logger2.buffer.toString().endsWith("D_41_Tag_hi\n"));
        assertEquals("hi", ShadowLog.getLogsForTag("LP_00042_Tag").get(0).msg);
    }

    @Test
    public void bufferDropsTheOldestHalfPastTenThousandCharacters() {
        Logger2.buffer.setLength(0);
        final StringBuilder old = new StringBuilder();
        for (int i = 0; i <= 10000; i++) {
            old.append((char) ('a' + i % 26));
        }
        Logger2.buffer.append(old);
        Logger2.sequence = 7;
        Logger2.record('I', "T", "m");
        assertEquals(old.substring(5000) + "I_7_T_m\n", Logger2.buffer.toString());
    }
}
