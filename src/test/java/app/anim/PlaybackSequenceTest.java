/*
 * Checks PlaybackSequence by advancing it with elapsed milliseconds and comparing the value it
 * returns. Each segment runs between two key values for its own duration and easing, looping
 * carries the overshoot into the next round, and a finished non-looping sequence clears active.
 */
package app.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlaybackSequenceTest {
    @Test
    public void segmentsRunForTheirOwnDurationsThenRest() {
        final PlaybackSequence seq = new PlaybackSequence(new float[] { 0, 10, 30 }, new int[] { 100, 200 }, false);
        // 50 of the first segment's 100 ms is halfway from 0 to 10.
        assertEquals(5f, seq.advance(50), 1e-4f);
        // 150 ms: 50 ms into the 200 ms segment
        assertEquals(15f, seq.advance(100), 1e-4f);
        // The total of 300 ms reaches the end, so the value holds at the last key, 30.
        assertEquals(30f, seq.advance(150), 1e-4f);
        assertFalse(seq.active);
    }

    @Test
    public void periodFractionsBecomeWholeSegmentDurations() {
        // The fractions mark cumulative ends of a 400 ms period, at 100, 200 and 400 ms; at 150 ms
        // the value sits in the flat segment from 100 to 100.
        final PlaybackSequence seq = new PlaybackSequence(new float[] { 0, 100, 100, 0 }, new double[] { 0.25, 0.5, 1 }, 400, true);
        assertEquals(100, seq.getKeyFrame(0).duration);
        assertEquals(100, seq.getKeyFrame(1).duration);
        assertEquals(200, seq.getKeyFrame(2).duration);
        assertEquals(100f, seq.advance(150), 1e-4f);
        // equal thirds of 100 ms round without losing time
        final PlaybackSequence thirds = new PlaybackSequence(new float[] { 0, 1, 2, 3 }, 100, false);
        assertEquals(33, thirds.getKeyFrame(0).duration);
        assertEquals(34, thirds.getKeyFrame(1).duration);
        assertEquals(33, thirds.getKeyFrame(2).duration);
        assertEquals(100, thirds.duration);
    }

    @Test
    public void eachSegmentEasesWithItsOwnMode() {
        final PlaybackSequence seq = new PlaybackSequence(new float[] { 0, 100, 200 }, new int[] { 100, 100 },
                new int[] { TweenAnimation.EASE_IN_MODE, TweenAnimation.LINEAR_MODE }, false);
        // Ease-in gives a quarter of the rise at half the time: 25 of 100.
        assertEquals(25f, seq.advance(50), 1e-4f);
        // At 150 ms in total the sequence is 50 ms into the linear segment from 100 to 200.
        assertEquals(150f, seq.advance(100), 1e-4f);
    }

    @Test
    public void loopingCarriesTheOvershootIntoTheNextRound() {
        final PlaybackSequence seq = new PlaybackSequence(new float[] { 0, 100, 300 }, new int[] { 100, 100 }, true);
        // 250 ms: one round of 200 ms, then 50 ms into the first segment
        assertEquals(50f, seq.advance(250), 1e-4f);
        assertTrue(seq.active);
        // 350 ms minus the 200 ms round is 150, which is 50 ms into the segment from 100 to 300.
        assertEquals(200f, seq.advance(100), 1e-4f);
    }

    @Test(timeout = 2000)
    public void zeroLengthSegmentsAreInstantJumps() {
        final PlaybackSequence seq = new PlaybackSequence(new float[] { 0, 50, 100 }, new int[] { 0, 100 }, false);
        // The zero-length segment jumps straight to 50; 40 of 100 ms from 50 to 100 gives 70.
        assertEquals(70f, seq.advance(40), 1e-4f);
        // a looping sequence of nothing but jumps ends instead of wrapping forever
        final PlaybackSequence jumps = new PlaybackSequence(new float[] { 0, 1 }, new int[] { 0 }, true);
        assertEquals(1f, jumps.advance(16), 0f);
        assertFalse(jumps.active);
    }
}
