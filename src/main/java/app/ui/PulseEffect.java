/*
 * Holds three animation groups and a state triple for a sprite effect: showAnim grows channel 0
 * from 0 to 1 and turns channel 1 from -90 to 0 over 400, pulseAnim spans 8000 with two dips of
 * channel 0 to 0.8 and two full turns of channel 1, and hideAnim starts empty. setState only
 * records a request in pendingState.
 */
package app.ui;

import app.anim.AnimationGroup;
import app.anim.PlaybackSequence;
import app.anim.TweenAnimation;
import app.graphics.atlas.Sprite;

public class PulseEffect {
    public final AnimationGroup pulseAnim, hideAnim, showAnim;
    public final Sprite scaleSprite;
    public final float halfSize;
    public AnimationGroup activeAnim;
    public int pendingState, currentState, lastState;

    public PulseEffect(float size) {
        pendingState = currentState = lastState = -1;
        scaleSprite = new Sprite(1, 1);

        halfSize = size / 2f;

        //построение анимированных значений для спрайтов
        AnimationGroup animations;
        animations = new AnimationGroup();
        animations.setAnimation(0, new TweenAnimation(0, 1, 400, 1));
        animations.setAnimation(1, new TweenAnimation(-90, 0, 400, 0));
        animations.setAnimation(4, new TweenAnimation(60, 60, 400, 0));
        showAnim = animations;

        animations = new AnimationGroup();
        animations.setAnimation(0, new PlaybackSequence(new float[]{1, 1, 0.8f, 1, 1, .8f, 1}, new double[]{0.4, 0.475, 0.55, 0.85, 0.925, 1.0}, 8000, true));
        animations.setAnimation(1, new TweenAnimation( 0, 360 * 2, 8000, true));
        animations.setAnimation(4, new PlaybackSequence(new float[]{60, 60, 0, 60, 60, 60, 0}, 1600, true));
        pulseAnim = animations;

        hideAnim = new AnimationGroup();
        activeAnim = null;
    }

    public void setState(int state) {
        // Asking for the current state again leaves any earlier pendingState untouched.
        if (state != currentState) pendingState = state;
    }
}
