/*
 * Tweens one float from startValue to endValue over duration time units, or backwards when
 * reversed, shaped by the easing mode or as a single jump when stepped. advance(dt) first spends
 * any remaining delay, then moves elapsed. A looping tween wraps elapsed; any other tween parks
 * value at the endpoint and goes inactive. Otherwise advance maps elapsed/duration through the
 * curve into value. reset and setTargetState put elapsed where the current direction begins.
 */
package app.anim;

import shared.util.math.helper.MathHelper;

public class TweenAnimation extends AnimationState {
	public static final float POWER = 2;

	// easing modes
	public static final int LINEAR_MODE = 0;
	public static final int EASE_IN_MODE = 1;
	public static final int EASE_IN_OUT_MODE = 2;
	public static final int EASE_OUT_MODE = 3;
	public static final int EASE_OUT_IN_MODE = 4;
	public static final int EASE_NATURAL_MODE = 5;
	public static final int EASE_ELASTIC_MODE = 6;
	public static final int EASE_BOUNCE_MODE = 7;

	public final float startValue;
	public final float endValue;
	public final int duration;
	public final int mode;
	public float tension = 1.0f;

	public boolean stepped = false;

	/**
	 * Tweens built this way never loop, while the boolean constructor below always uses
	 * LINEAR_MODE.
	 */
	public TweenAnimation(final float start, final float end, final int duration, final int mode) {
		startValue = start;
		endValue = end;
		this.duration = duration;
		this.mode = mode;

		this.looping = false;

		initialize();
	}

	public TweenAnimation(final float start, final float end, final int duration, final boolean loop) {
		startValue = start;
		endValue = end;
		this.duration = duration;
		mode = 0;

		looping = loop;

		initialize();
	}

	public final void initialize() {
		switch (mode) {
		case EASE_IN_MODE:
		case EASE_IN_OUT_MODE:
		case EASE_OUT_MODE:
		case EASE_OUT_IN_MODE:
		case EASE_NATURAL_MODE:
			tension = POWER;
			break;
		case EASE_ELASTIC_MODE:
			tension = 3.0f;
			break;
		default:
			// other modes keep the default tension
			break;
		}

		elapsed = 0;
		value = startValue;

		stepped = false;

		active = true;
	}

	@Override
	public float getValue() {
		float t;

		// For a looping tween, the integer division by zero throws ArithmeticException before any
		// value is returned.
		if (looping) {
			// a looping animation has no resting value
			int undefined = 1 / 0;
		}

		// initial or final state
		t = reversed ? startValue : endValue;
		active = false;

		return t;
	}

	@Override
	public AnimationState restart() {
		return reset();
	}

	@Override
	public AnimationState setTarget(final boolean reversed) {
		return setTargetState(reversed);
	}

	@Override
	public float advance(final int dt) {
		if (delayLeft > 0) {
			// Example: delayLeft 30 and dt 50 leave -20, so the call recurses with advance(20).
			// While delay remains, value holds at the point the current direction starts from.
			delayLeft -= dt;
			if (delayLeft > 0) {
				value = reversed ? endValue : startValue;
				return value;
			}
			return advance(-delayLeft);
		}

		if (!active) {
			return value;
		}

		if (reversed) {
			// final state
			elapsed -= dt;
			if (elapsed < 0) {
				if (looping) {
					// Example with duration 100: elapsed 10 and dt 30 give -20, so elapsed jumps
					// to 100 and advance(20) ends at 80.
					int overshoot = -elapsed;
					elapsed = duration;
					return advance(overshoot);// wrap around and continue
				} else {
					active = false;
					value = startValue;
				}

				return value;
			}
		} else {
			// final state reached
			elapsed += dt;
			// The test is strict, so elapsed equal to duration still runs the easing with t = 1.
			// Looping with duration 100, elapsed 90 and dt 30 give overshoot 20, and elapsed ends
			// at 20.
			if (elapsed > duration) {
				if (looping) {
					int overshoot = elapsed - duration;
					elapsed = 0;
					return advance(overshoot);// wrap around and continue
				} else {
					active = false;
					value = endValue;
				}

				return value;
			}
		}

		if (stepped) {
			// no easing
			if (reversed) {
				// Reversed, the jump to startValue happens only at elapsed 0. Forward, endValue
				// appears only at elapsed equal to duration.
				value = elapsed > 0 ? endValue : startValue;
			} else {
				value = elapsed < duration ? startValue : endValue;
			}
		} else {
			// easing
			float t = elapsed / (float) duration; // linear curve
			float tt;

			switch (mode) {
			case EASE_IN_MODE:
				// Tension 2 takes the t*t shortcut instead of Math.pow, so 0.5 gives 0.25.
				t = tension == 2 ? (t * t) : (float) Math.pow(t, tension);
				break;
			case EASE_OUT_MODE:
				tt = (1 - t);
				t = 1 - (tension == 2 ? (tt * tt) : (float) Math.pow(tt, tension));
				break;
			case EASE_IN_OUT_MODE:
				// With tension 2 this dips below 0 first: t = 0.5 gives (1.5 - 2) * 0.25 = -0.125,
				// and t = 1 gives 1.
				t = (t * (1 + tension) - tension) * (t * t);
				break;
			case EASE_OUT_IN_MODE:
				tt = t - 1;
				// With tension 2 this rises above 1 before settling: t = 0.5 gives 0.25 * 0.5 + 1
				// = 1.125, and t = 0 gives 0.
				t = (tt * tt) * ((tension + 1) * tt + tension) + 1;
				break;
			case EASE_NATURAL_MODE:
				// Cosine S-curve that ignores tension: t = 0, 0.5 and 1 give 0, 0.5 and 1.
				t = 0.5f + (float) (Math.cos((t + 1) * Math.PI) / 2);
				break;
			case EASE_ELASTIC_MODE:
				if (t < 0.5f) {
					tt = 2 * t;
					t = (tt * tt) * ((tension + 1) * tt - tension);
				} else {
					tt = 2 * (t - 1);
					t = (tt * tt) * ((tension + 1) * tt + tension) + 2;
				}
				t *= 0.5f;

				break;
			case EASE_BOUNCE_MODE:
				// Each segment adds 8x² to a floor through bounceEase. t = 1 scales to 1.1226 and
				// lands in the last segment: 8 * 0.0791² + 0.95 ≈ 1.0.
				t = t * 1.1226f;
				if (t < 0.3535f) {
					t = bounceEase(t);
				} else if (t < 0.7408f) {
					t = bounceEase(t - 0.54719f) + 0.7f;
				} else if (t < 0.9644f) {
					t = bounceEase(t - 0.8526f) + 0.9f;
				} else {
					t = bounceEase(t - 1.0435f) + 0.95f;
				}
				break;
			case LINEAR_MODE:
				// nothing to do
				break;
			default:
				// An unrecognized mode keeps t at 0 for the whole run.
				t = 0;
				break;
			}

			// convert t to value
			value = MathHelper.interpolate(endValue, startValue, t, startValue);
		}

		return value;
	}

	public TweenAnimation reset() {
		// elapsed goes to duration when reversed and to 0 otherwise. The stored delay is reapplied
		// as setDelay does, so each restart waits again.
		active = true;

		if (reversed) {
			elapsed = duration;
			value = MathHelper.interpolate(endValue, startValue, 1, startValue);
		} else {
			elapsed = 0;
			value = MathHelper.interpolate(endValue, startValue, 0, startValue);
		}

		if (delay > 0) {
			delayLeft = delay;
		} else if (delay < 0) {
			delayLeft = 0;
			// negative delay means advance animation right now
			advance(-delay);
		}

		return this;
	}

	/**
	 * Sets the direction of this tween. A tween that rests at the end point of
	 * the old direction is moved to the starting point of the new one.
	 *
	 * @param reversed
	 *            the new direction, true to run from the end value back to the start value
	 */
	public TweenAnimation setTargetState(final boolean reversed) {
		// elapsed moves only when it sits exactly where the old direction begins. A fresh forward
		// tween at 0 with duration 100 becomes 100, while one at 40 turns around from 40. active
		// is untouched.
		if (this.reversed != reversed) {
			this.reversed = reversed;

			if (reversed) {
				if (elapsed == 0) {
					elapsed = duration;
				}
			} else {
				if (elapsed == duration) {
					elapsed = 0;
				}
			}
		}

		return this;
	}

	public static float bounceEase(final float t) {
		return t * t * 8;
	}
}
