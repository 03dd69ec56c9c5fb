/*
 * Holds the shared state of one animated float that subclasses move through advance(dt). delayLeft
 * counts down the start delay, and setDelay(-50) skips the countdown and calls advance(50) at
 * once.
 */
package app.anim;

public abstract class AnimationState {
	public int delay = 0;
	public int delayLeft = 0;

	public float value;
	public int elapsed;

	public boolean active;
	public boolean reversed;
	public boolean looping;

	public AnimationState() {
	}

	public final AnimationState setDelay(final int delay) {
		this.delay = delay;

		if (delay > 0) {
			delayLeft = delay;
		} else if (delay < 0) {
			delayLeft = 0;
			// negative delay means advance animation right now
			advance(-delay);
		}

		return this;
	}

	public abstract float getValue();

	public abstract AnimationState restart();

	public abstract AnimationState setTarget(final boolean reversed);

	public abstract float advance(final int dt);
}
