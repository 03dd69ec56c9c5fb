/*
 * Drives PointHolder.storePoint with action codes 0 to 3 and checks slot 0 and index. Codes 0 and
 * 2 store the point and set index to 1, code 1 clears index but keeps the point, and code 3 leaves
 * the stored point unchanged.
 */
package util.core;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointHolderTest {
    @Test
    public void downAndMoveStoreThePointUpClearsTheIndex() {
        PointHolder.storePoint(0, 1, 2);
        assertEquals(1, PointHolder.index);
        assertEquals(new PointF(1, 2), PointHolder.points[0]);
        PointHolder.storePoint(1, 5, 5);
        assertEquals(0, PointHolder.index);
        assertEquals(new PointF(1, 2), PointHolder.points[0]);
        PointHolder.storePoint(2, 3, 4);
        assertEquals(1, PointHolder.index);
        assertEquals(new PointF(3, 4), PointHolder.points[0]);
        PointHolder.storePoint(3, 9, 9);
        assertEquals(new PointF(3, 4), PointHolder.points[0]);
    }
}
