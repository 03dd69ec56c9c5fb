package app.anim;

/**
 * One step of an animated sprite: the values of its animation group, and the frame that follows
 * once the group has finished.
 */
public class Frame {
	public final int id;
	public Frame next;
	public AnimationGroup animation;

	public Frame(final int id) {
		this.id = id;
	}

	public void addAnimation(final int index, final AnimationState state) {
		if (animation == null) {
			animation = new AnimationGroup();
		}
		animation.setAnimation(index, state);
	}

	/**
	 * Without an animation group every index reads AnimationGroup.DEFAULT_VALUES, so index must
	 * still lie within that array.
	 */
	public float getValue(final int index) {
		if (animation == null) {
			return AnimationGroup.DEFAULT_VALUES[index];
		}

		return animation.getValue(index);
	}
}
