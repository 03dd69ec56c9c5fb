/*
 * Bundles five float channels, each either a fixed default from DEFAULT_VALUES or driven by an
 * AnimationState in the same slot, and steps them together. update advances every slot's animation
 * by the same dt and latches finished once none is active. reset restarts them and clears the
 * latch so that update advances them again.
 */
package app.anim;

public class AnimationGroup {
	public static final float[] DEFAULT_VALUES = { 1, 0, 0, 0, 255 };
	public static final int SIZE = DEFAULT_VALUES.length;

	public final AnimationState[] animations;
	public final float[] values;
	public boolean finished;

	public AnimationGroup() {
		animations = new AnimationState[SIZE];

		values = new float[SIZE];
		System.arraycopy(DEFAULT_VALUES, 0, values, 0, SIZE);

		finished = false;
	}

	/*
	 * METHODS
	 */

	public AnimationGroup reset() {
		for (final AnimationState animation : animations) {
			if (animation != null) {
				animation.restart();
			}
		}
		finished = false;

		return this;
	}

	public float getValue(final int index) {
		// An empty slot falls back to its default. The animation's value field is read directly,
		// because TweenAnimation.getValue() would also clear active.
		if (animations[index] == null) {
			return values[index];
		}

		return animations[index].value;
	}

	public AnimationGroup setAnimation(final int index, final AnimationState animation) {
		animations[index] = animation;
		finished = false;
		return this;
	}

	public AnimationGroup setConstant(final int index, final float value) {
		// Start equals end and duration is 1, so an update with dt 16 pushes elapsed to 16 > 1 and
		// the slot goes inactive holding value.
		animations[index] = new TweenAnimation(value, value, 1, false);

		return this;
	}

	public boolean update(final int dt) {
		if (finished) {
			// already in final state
			return true;
		}

		// Starts true and is ANDed with each slot, so one active animation keeps the group
		// unfinished. Empty slots leave it unchanged.
		finished = true;

		for (int index = 0; index < SIZE; index++) {
			if (animations[index] == null) {
				// const value
				finished &= true;
			} else {
				animations[index].advance(dt);
				finished &= !animations[index].active;
			}
		}

		return finished;
	}

}
