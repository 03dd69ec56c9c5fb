package app.anim;

/**
 * A chain of tweens: key frame i runs from values[i] to values[i + 1]. Time left over at the end
 * of a segment is carried into the next one; a looping sequence wraps to its first segment. A
 * 0-length segment is an instant jump and is never advanced.
 */
public class PlaybackSequence extends AnimationState {
	public final TweenAnimation[] keyFrames;
	public final int duration;
	public int index;

	public PlaybackSequence(final float[] values, final int[] durations, final boolean loop) {
		// Every segment gets mode 0.
		this(values, durations, new int[durations.length], loop);
	}

	public PlaybackSequence(final float[] values, final int[] durations, final int[] modes, final boolean loop) {
		keyFrames = new TweenAnimation[durations.length];
		int total = 0;
		for (int i = 0; i < keyFrames.length; i++) {
			// values needs one entry more than durations, because segment i also reads values[i +
			// 1].
			keyFrames[i] = new TweenAnimation(values[i], values[i + 1], durations[i], modes[i]);
			total += durations[i];
		}
		duration = total;
		looping = loop;

		restart();
	}

	// equal segments over totalMs
	public PlaybackSequence(final float[] values, final int totalMs, final boolean loop) {
		this(values, segmentDurations(null, values.length - 1, totalMs), loop);
	}

	// ends are the cumulative fractions of totalMs at which each segment ends, the last being 1
	public PlaybackSequence(final float[] values, final double[] ends, final int totalMs, final boolean loop) {
		this(values, segmentDurations(ends, ends.length, totalMs), loop);
	}

	private static int[] segmentDurations(final double[] ends, final int count, final int totalMs) {
		final int[] durations = new int[count];
		int start = 0;
		for (int i = 0; i < count; i++) {
			// Each cumulative end is rounded, not each length, so the durations always add up to
			// the rounded totalMs. For example, three equal segments over 1000 ms end at 333, 667
			// and 1000, which gives 333, 334 and 333.
			final int end = (int) Math.round(totalMs * (ends == null ? (i + 1) / (double) count : ends[i]));
			durations[i] = end - start;
			start = end;
		}
		return durations;
	}

	public int getKeyFrameCount() {
		return keyFrames.length;
	}

	public TweenAnimation getKeyFrame(final int i) {
		return keyFrames[i];
	}

	private void rewind() {
		index = reversed ? keyFrames.length - 1 : 0;
		for (final TweenAnimation key : keyFrames) {
			key.setTargetState(reversed);
			key.reset();
		}
	}

	@Override
	public float getValue() {
		// the resting value at the end of the chain in the current direction
		active = false;

		return reversed ? keyFrames[0].startValue : keyFrames[keyFrames.length - 1].endValue;
	}

	@Override
	public AnimationState restart() {
		rewind();
		active = true;
		// rewind() has already set index to the first segment in the current direction.
		value = keyFrames[index].value;
		return setDelay(delay);
	}

	@Override
	public AnimationState setTarget(final boolean reversed) {
		this.reversed = reversed;
		for (final TweenAnimation key : keyFrames) {
			key.setTargetState(reversed);
		}
		return this;
	}

	@Override
	public float advance(final int dt) {
		// While a delay is pending the value is held; the part of dt beyond it is passed on.
		if (delayLeft > 0) {
			delayLeft -= dt;
			if (delayLeft > 0) {
				return value;
			}
			final int rest = -delayLeft;
			delayLeft = 0;
			return advance(rest);
		}

		if (!active) {
			return value;
		}

		final int step = reversed ? -1 : 1;
		int left = dt;
		while (true) {
			final TweenAnimation key = keyFrames[index];
			// When running backwards, the time left in a segment is what has elapsed in it so far.
			final int remaining = reversed ? key.elapsed : key.duration - key.elapsed;
			if (left < remaining) {
				value = key.advance(left);
				return value;
			}

			// The segment is over (a 0-length one at once, without advancing it): the rest of dt
			// goes on to the next one.
			left -= remaining;
			key.elapsed = reversed ? 0 : key.duration;
			index += step;
			if (index < 0 || index >= keyFrames.length) {
				// A looping chain of total length 0 would wrap forever inside this loop, so it
				// stops like a non-looping one.
				if (!looping || duration == 0) {
					index -= step;
					active = false;
					value = reversed ? keyFrames[0].startValue : keyFrames[keyFrames.length - 1].endValue;
					return value;
				}
				rewind();
			}
			value = keyFrames[index].value;
		}
	}
}
