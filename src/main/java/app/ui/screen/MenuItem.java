/*
 * Base for dialogs shown by ActionDispatcher. Subclasses supply layout, drawing, touch and
 * lifecycle callbacks, and the dispatcher fills target, style, bounds, animation and container
 * when it adds the item. phase and mode start at -1. addItem sets them to 1 and 2, startFadeOut
 * moves phase to 3, and the dispatcher removes the item once that slide-out ends. Style is
 * compared by value, which lets NONE mark a style still to be replaced.
 */
package app.ui.screen;

import android.graphics.RectF;

import app.anim.AnimationState;
import app.anim.TweenAnimation;
import app.graphics.atlas.Sprite;
import app.ui.PulseEffect;

public abstract class MenuItem implements TouchNode.StateListener {
    public static final Style NONE;
    public int phase;
    public int mode;
    public final int id;
    public ClickTarget target;
    public Style style;
    public Object payload;
    public RectF bounds;
    public AnimationState animation;
    public PulseEffect controller;
    public ActionDispatcher container;
    public float spacing;
    public Sprite surface;

    public MenuItem(final int id) {
        this.payload = null;
        this.phase = -1;
        this.mode = -1;
        this.id = id;
        this.target = null;
        this.style = MenuItem.NONE;
    }

    public abstract void onEnter();

    public abstract void onExit();

    public abstract boolean onTouch(final int eventType, final float x, final float y);

    public abstract void onRelease();

    public abstract void onDraw(final float offsetY);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onTick(final int dt);

    public abstract boolean onUpdate(final int dt);

    public abstract float layout(final float x, final float width, final float gap, final float padding);

    /**
     * True for mode -1, the constructor's value, or mode 0. addItem sets mode 2, so a shown item
     * is not ready.
     */
    public final boolean isReady() {
        return this.mode == -1 || this.mode == 0;
    }

    public final void startFadeOut() {
        // Only an item whose mode is 2, as addItem sets it, can slide out; otherwise the call does
        // nothing.
        if (this.mode != 2) {
            return;
        }
        // The slide runs from the resting position to minus bounds.bottom, the reverse of the
        // entry. Phase 3 then keeps touches away and lets the dispatcher's update remove the item
        // once the animation is inactive.
        this.animation = new TweenAnimation(0.0f, -this.bounds.bottom, 400, 1);
        if (this.controller != null) {
            this.controller.setState(3);
        }
        this.onHide();
        this.phase = 3;
    }

    static {
        NONE = new Style(0xE0202020, 0xFF808080, 0xFFFFFFFF, 0);
    }

    public static class Style {
        public final int fillColor;
        public final int strokeColor;
        public final int backgroundId;
        public final int fontId;
        public final int lightFill;
        public final int darkFill;
        public final int accentFill;
        public final int darkEdge;
        public final int lightEdge;
        public final int darkShade;

        public Style(final int fillColor, final int strokeColor, final int backgroundId, final int fontId) {
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
            this.backgroundId = backgroundId;
            this.fontId = fontId;
            this.lightFill = 12648384;
            this.darkFill = 6324320;
            this.accentFill = 16761024;
            this.darkEdge = 8413280;
            this.lightEdge = 12632319;
            this.darkShade = 6316160;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == null) {
                return false;
            }
            if (Style.class != o.getClass()) {
                return false;
            }
            final Style other = (Style) o;
            // The six colour fields get the same constants in every instance, so equality in
            // practice turns on the four constructor arguments.
            return this.fillColor == other.fillColor && this.strokeColor == other.strokeColor && this.backgroundId == other.backgroundId && this.fontId == other.fontId && this.lightFill == other.lightFill && this.darkFill == other.darkFill && this.accentFill == other.accentFill && this.darkEdge == other.darkEdge && this.lightEdge == other.lightEdge && this.darkShade == other.darkShade;
        }

        @Override
        public int hashCode() {
            // Combines the same ten fields that equals compares, so equal styles get equal hashes.
            int hashCode = 7;
            hashCode = 29 * hashCode + this.fillColor;
            hashCode = 29 * hashCode + this.strokeColor;
            hashCode = 29 * hashCode + this.backgroundId;
            hashCode = 29 * hashCode + this.fontId;
            hashCode = 29 * hashCode + this.lightFill;
            hashCode = 29 * hashCode + this.darkFill;
            hashCode = 29 * hashCode + this.accentFill;
            hashCode = 29 * hashCode + this.darkEdge;
            hashCode = 29 * hashCode + this.lightEdge;
            hashCode = 29 * hashCode + this.darkShade;
            return hashCode;
        }
    }
}
