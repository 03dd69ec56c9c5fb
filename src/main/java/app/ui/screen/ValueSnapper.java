/*
 * Turns a list of positions into negative snap offsets for scrolling within bounds. nearestOffset
 * measures how far a target lies from the closest offset. The range beyond the visible width or
 * height sets the last offset.
 */
package app.ui.screen;

import android.graphics.RectF;

import app.anim.AnimationState;

import java.util.ArrayList;
import java.util.Collections;

public class ValueSnapper {
    public final RectF bounds;
    public final float[] offsets;
    public final int count;
    public final boolean ascending;
    public final boolean horizontal;
    public final float minValue;
    public final float maxOffset;
    public float offset;
    public boolean dragging;
    public boolean snapped;
    public boolean moving;
    public float upX;
    public float downX;
    public AnimationState animation;

    public ValueSnapper(final ArrayList<Float> values, final RectF bounds, final boolean horizontal) {
        // Sorts the caller's list in place.
        Collections.sort(values);
        this.bounds = new RectF(bounds);
        this.horizontal = horizontal;
        float max = Float.MIN_VALUE;
        float min = Float.MAX_VALUE;
        for (final float val : values) {
            if (max < val) {
                max = val;
            }
            if (min > val) {
                min = val;
            }
        }
        // Range left over beyond the visible extent; when everything fits, the smallest value is used.
        float diff = max - min - (horizontal ? this.bounds.width() : this.bounds.height());
        if (diff < 0.0f) {
            diff = min;
        }
        final ArrayList<Float> uiOffsets = new ArrayList<Float>();
        this.ascending = true;
        for (final float val : values) {
            if (val >= diff) {
                break;
            }
            uiOffsets.add(-val);
        }
        // The last offset is always minus diff, so count is at least 1.
        uiOffsets.add(-diff);
        this.count = uiOffsets.size();
        this.offsets = new float[this.count];
        for (int i = 0; i < this.count; ++i) {
            this.offsets[i] = uiOffsets.get(i);
        }
        this.minValue = 0.0f;
        this.maxOffset = -diff;
        this.offset = 0.0f;
        this.dragging = false;
        this.snapped = false;
        this.moving = false;
    }

    public final float nearestOffset(final float target) {
        float closest = Float.MAX_VALUE;
        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < this.count; ++i) {
            // Returns the signed gap (offset minus target), not the offset itself. With offsets 0,
            // -100, -300 and target -120 it returns 20. On a tie the earlier offset wins.
            final float distance = this.offsets[i] - target;
            if (minDist > Math.abs(distance)) {
                minDist = Math.abs(distance);
                closest = distance;
            }
        }
        return closest;
    }
}
