/*
 * An abstract touch target whose subclasses draw it and may narrow hit tests. Input enters through
 * handleTouch, which sends press, release and cancel codes to pressAt, releaseAt and cancelAt, and
 * calls the listener with actionId when a release passes. Press and release coordinate through the
 * static pressedNode and draggedNode, so one node at a time owns the current touch. Visibility is
 * a state machine: show and hide queue nextState, updateState applies it on the next tick, runs
 * the show or hide tween and then moves to shown (50) or hidden (0). updatePhase derives phase,
 * touchEnabled and hidden from state, so presses are accepted only once the node is fully shown.
 */
package app.ui.screen;

import android.graphics.PointF;

import app.resources.IntRect;
import app.resources.Units;
import app.anim.AnimationGroup;
import app.anim.TweenAnimation;
import app.ui.lang.GameException;

import mobi.tepexob.gamelib.GLView;

/**
* Invisible touchable area with a size and an offset<BR>
* Handles touchscreen events and executes a user-provided callback when a press is released over the node<BR>
* The node affects the global input via these static class attributes:<BR>
* a) pressedNode is the node which started the touch action<BR>
* b) draggedNode is the pressed node when that node is draggable<BR>
* State codes: 0 - hidden, 20 - showing, 40 - hiding, 50 - shown
*/
public abstract class TouchNode {
	public static final IntRect clipRect = new IntRect();
	public static TouchNode pressedNode = null;
	public static TouchNode draggedNode = null;
	public static final float unitSize = Units.scale(1.0f);
	public static final float unitSizeSq = unitSize * unitSize;

	public boolean touchEnabled;
	public boolean hidden;
	public float dragX;
	public float dragY;
	public int state;
	/**
	 * Tens digit of state, set by updatePhase: 0 hidden, 2 showing, 4 hiding, 5 shown; show and
	 * hide test this rather than state.
	 */
	public int phase;
	// state to switch to on the next updateState call, -1 if none
	public int nextState;
	public boolean clipToRect;
	public final float width;
	public final float height;
	public final boolean hittestable;

	public interface StateListener {
		void onEvent(TouchNode source, int value);
	}
	public int actionId;
	public final StateListener listener;
	public final boolean draggable;
	/**
	 * Added to the caller's offset in pressAt, releaseAt and dragTo, so moving this point shifts
	 * both where the node draws and where it is hit.
	 */
	public final PointF dragCorrection;
	public AnimationGroup seqAction;
	public AnimationGroup seqShow;
	public AnimationGroup seqHide;

	/**
	 * Creates touch node with a specified size
	 * @param width
	 * @param height
	 * @param hittestable node accepts presses within its size; a listener is required then
	 * @param draggable node becomes the dragged node when pressed
	 * @param listener user-defined callback
	 */
	public TouchNode(final float width, final float height, final boolean hittestable, final boolean draggable, final StateListener listener) {
		this.state = -1;
		this.phase = -1;
		this.nextState = -1;
		this.clipToRect = false;
		this.width = width;
		this.height = height;
		this.hittestable = hittestable;
		// Only hittestable nodes can become pressedNode, and only a pressed node's release reaches
		// the listener call in handleTouch, so a missing listener is rejected here.
		if (hittestable) {
			if (listener == null) {
				throw new GameException(11, 0);
			}
			this.listener = listener;
		}
		else {
			this.listener = null;
		}
		this.actionId = -1;
		this.draggable = draggable;
		// Starts hidden: updatePhase yields phase 0, touchEnabled false and hidden true, so the
		// node neither draws nor takes presses until show runs and ticks advance it.
		this.state = 0;
		this.updatePhase();
		this.dragCorrection = new PointF(0.0f, 0.0f);
		this.seqShow = new AnimationGroup();
		// The show tween runs 0 to 1 and the hide tween 1 to 0; updateState picks one as seqAction
		// and waits for its update to report finished.
		this.seqShow.setAnimation(0, new TweenAnimation(0.0f, 1.0f, 400, 4));
		this.seqHide = new AnimationGroup();
		this.seqHide.setAnimation(0, new TweenAnimation(1.0f, 0.0f, 400, 2));
		this.seqAction = null;
	}

	public abstract void draw(float x, float y);

	/**
	 * Default accepts any release by the pressed node, even one outside its box; subclasses can
	 * narrow this.
	 */
	public boolean checkRelease(final float x, final float y) {
		return true;
	}

	/**
	 * Default treats the whole width by height box as hit.
	 */
	public boolean isHit(final float x, final float y) {
		return true;
	}

	public void onTick(final int delta) {
	}

	public void onHide() {
	}

	public void onHiding(final int delta, final boolean finished) {
	}

	public void onOther(final int delta) {
	}

	public void onShow() {
	}

	public void onShowing(final int delta, final boolean finished) {
	}

	public void onUpdate(final int delta) {
	}

	/**
	 * Action 0 is press, 1 release, 2 cancel; a zero offset is passed, so touches are compared
	 * against dragCorrection alone. Returns true when this node consumed the event.
	 */
	public boolean handleTouch(final int action, final float cX, final float cY) {
		boolean report = false;
		switch (action) {
			case 0: {
				return this.pressAt(0.0f, 0.0f, cX, cY);
			}
			case 1: {
				report = this.releaseAt(0.0f, 0.0f, cX, cY);
				if (report) {
					this.listener.onEvent(this, this.actionId);
				}
				return report;
			}
			case 2: {
				return this.cancelAt(0.0f, 0.0f, cX, cY);
			}
			default: {
				return false;
			}
		}
	}

	/**
	 * The box is half-open. Example: dragCorrection (10, 20), width 50, height 30; touch (59, 49)
	 * gives local (49, 29), a hit; touch (60, 25) gives localX 50, not below 50, a miss.
	 */
	public final boolean pressAt(final float dx, final float dy, final float cX, final float cY) {
		if (!this.touchEnabled) {
			return false;
		}
		if (this.hittestable) {
			final float x = dx + this.dragCorrection.x;
			final float y = dy + this.dragCorrection.y;
			final float localX = cX - x;
			final float localY = cY - y;
			if (localX >= 0.0f && localX < this.width && localY >= 0.0f && localY < this.height && this.isHit(localX, localY)) {
				TouchNode.pressedNode = this;
				TouchNode.draggedNode = (this.draggable ? this : null);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the dragged node answers; while touch is enabled it keeps draggedNode, and once
	 * disabled it drops it. pressedNode is left as is.
	 */
	public final boolean cancelAt(final float dx, final float dy, final float cX, final float cY) {
		if (TouchNode.draggedNode != this) {
			return false;
		}
		if (this.touchEnabled) {
			return true;
		}
		TouchNode.draggedNode = null;
		return true;
	}

	public final boolean releaseAt(final float dx, final float dy, final float cX, final float cY) {
		if (TouchNode.pressedNode != this) {
			return false;
		}
		final float x = dx + this.dragCorrection.x;
		final float y = dy + this.dragCorrection.y;
		final float localX = cX - x;
		final float localY = cY - y;
		// A dragged node clears both global references on release but skips checkRelease, so the
		// release is reported without a bounds check.
		if (TouchNode.draggedNode == this) {
			TouchNode.draggedNode = null;
			TouchNode.pressedNode = null;
			return true;
		}
		// Cleared before checkRelease so a release that fails the check still ends the touch and
		// the next press starts fresh.
		TouchNode.draggedNode = null;
		TouchNode.pressedNode = null;
		return this.checkRelease(localX, localY);
	}

	/**
	 * Draws at the offset plus dragCorrection and skips hidden nodes.
	 */
	public final void dragTo(final float dx, final float dy) {
		if (this.hidden) {
			return;
		}
		final float x = dx + this.dragCorrection.x;
		final float y = dy + this.dragCorrection.y;
		if (this.clipToRect) {
			// The static clipRect is shared by every node and overwritten on each call, with
			// position and size truncated to int; draw and endClip run only when beginClip reports
			// true.
			final IntRect rect = TouchNode.clipRect;
			rect.x = (int)x;
			rect.y = (int)y;
			rect.width = (int)this.width;
			rect.height = (int)this.height;
			if (GLView.beginClip(rect)) {
				this.draw(x, y);
				GLView.endClip();
			}
			return;
		}
		this.draw(x, y);
	}

	public void finalize() throws Throwable {
		if (TouchNode.pressedNode == this) {
			TouchNode.pressedNode = null;
		}
		if (TouchNode.draggedNode == this) {
			TouchNode.draggedNode = null;
		}
		super.finalize();
	}

	/**
	 * Ignored while showing. From hidden or hiding it queues state 20 and rewinds seqShow; from
	 * shown it only calls onShow.
	 */
	public final void show() {
		if (this.phase != 2) {
			if (this.state == 0 || this.phase == 4) {
				this.nextState = 20;
				this.seqShow.reset();
			}
			this.onShow();
		}
	}

	/**
	 * Ignored while hiding. From shown or showing it queues state 40 and rewinds seqHide; from
	 * hidden it only calls onHide.
	 */
	public final void hide() {
		if (this.phase != 4) {
			if (this.phase == 5 || this.phase == 2) {
				this.nextState = 40;
				this.seqHide.reset();
			}
			this.onHide();
		}
	}

	public final void updateState(final int delta) {
		// Applying the queued state first and clearing seqAction lets the new state pick its own
		// tween. A tween that finishes only queues the next state, so shown or hidden begins one
		// tick later: show() queues 20, a tick runs seqShow until finished queues 50, and the
		// following tick enables touch and calls onUpdate.
		if (this.nextState != -1) {
			this.state = this.nextState;
			this.nextState = -1;
			this.updatePhase();
			this.seqAction = null;
		}
		this.onTick(delta);
		// Hidden nodes (state 0) get onTick and nothing more.
		if (this.hidden) {
			return;
		}
		switch (this.state) {
			case 0: {
				break;
			}
			case 20: {
				if (this.seqAction == null) {
					this.seqAction = this.seqShow;
				}
				final boolean finished = this.seqAction.update(delta);
				if (finished) {
					this.nextState = 50;
				}
				this.onShowing(delta, finished);
				break;
			}
			case 40: {
				if (this.seqAction == null) {
					this.seqAction = this.seqHide;
				}
				final boolean finished = this.seqAction.update(delta);
				if (finished) {
					this.nextState = 0;
				}
				this.onHiding(delta, finished);
				break;
			}
			case 50: {
				this.onUpdate(delta);
				break;
			}
			// Any state value other than 0, 20, 40 or 50 goes to onOther.
			default: {
				this.onOther(delta);
				break;
			}
		}
	}

	public final void updatePhase() {
		// Integer division: state 20 gives phase 2, a state of 45 would give 4.
		this.phase = this.state / 10;
		this.touchEnabled = (this.phase == 5);
		this.hidden = (this.state == 0);
	}
}
