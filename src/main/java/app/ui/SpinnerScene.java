/*
 * Runs a screen transition in phases after start(color): start saves GLView's clear colour, paints
 * the overlay opaque in that old colour, switches the clear colour and queues phase 1. In phase 1,
 * update shrinks a screen-centred square in bounds while the spinner scales down and turns;
 * drawOverlay clips to that square and fills it with the overlay, and drawSpin draws the spinner
 * and then removes the clip, so drawOverlay must be called before drawSpin. Phase 2 lasts one
 * update, then phase 3 restores the old clear colour and plays the ring animation until the scene
 * returns to phase 0. Phase changes go through pendingPhase and apply at the start of the next
 * update.
 */
package app.ui;

import app.anim.AnimationGroup;
import app.anim.TweenAnimation;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.resources.IntRect;

import mobi.tepexob.gamelib.GLView;

public class SpinnerScene {
    public final Sprite spinSprite, ringSprite;
    public final Sprite overlaySprite;
    public final AnimationGroup shrinkAnim, ringAnim;
    public final IntRect bounds;
    public int phase;
    public int pendingPhase;
    public int savedClearColor;

    public SpinnerScene(int shrinkDuration, int ringDuration, String atlas) {
        int atlasId = TextureManager.loadAjpTexture(atlas);

        spinSprite = Sprite.create();
        spinSprite.setTextureAtlasFlip(atlasId, 1, true, false);
        ringSprite = Sprite.create();
        ringSprite.setTextureAtlasFlip(atlasId, 0, true, false);

        bounds = new IntRect();

        //диагональ экрана
        double angle = Math.atan2(GLView.screenHeight / 2, GLView.screenWidth / 2);
        // Twice the half-diagonal, which equals the full screen diagonal. A clip square
        // this large covers the screen whatever its aspect ratio.
        float diagonal = Math.max((float) (GLView.screenWidth / 2 / Math.cos(angle)), (float) (GLView.screenHeight / 2 / Math.sin(angle))) * 2f;

        //кольцо
        float startRingSize = diagonal * 3.3552632f / ringSprite.getWidth();
        // Both ring factors share the same multiplier, so the finish factor is the start factor
        // divided by the diagonal.
        float finishRingSize = 3.3552632f / ringSprite.getWidth();
        AnimationGroup animations;
        animations = new AnimationGroup();
        animations.setAnimation(0, new TweenAnimation(startRingSize, finishRingSize, ringDuration, 3));
        animations.setAnimation(1, new TweenAnimation(-180, 0, ringDuration, 0));
        ringAnim = animations;

        //спиннер
        float startExtent = diagonal * 4.553571f;
        float startSize = startExtent / spinSprite.getWidth();
        float finishSize = 4.553571f / spinSprite.getWidth();

        animations = new AnimationGroup();
        // Channel 2 is the clip square's side: it starts at 0.7058824 of startExtent and shrinks
        // to 3.2142856 over shrinkDuration.
        animations.setAnimation(2, new TweenAnimation(startExtent * 0.7058824f, 3.2142856f, shrinkDuration, 3));
        animations.setAnimation(0, new TweenAnimation(startSize, finishSize, shrinkDuration, 3));
        animations.setAnimation(1, new TweenAnimation(0, 180, shrinkDuration, 0));
        shrinkAnim = animations;

        overlaySprite = new Sprite(0, 0);
        overlaySprite.setVertexColors(GLView.screenWidth, GLView.screenHeight, 0xFF000000);
        phase = 0;
        pendingPhase = -1;
    }

    public void drawOverlay() {
        switch (phase) {
            case 0:
                break;
            case 1:
                GLView.setClipRect(bounds);
                GLView.Sprite2DDraw(overlaySprite.handle, 0, 0);
                break;
            case 2:
                GLView.setClipRect(bounds);
                break;
            case 3:
                break;
        }
    }

    public void drawSpin() {
        switch (phase) {
            case 0:
                break;
            case 1:
            case 2:
                GLView.Sprite2DDrawRot(spinSprite.handle,
                        GLView.screenWidth / 2,
                        GLView.screenHeight / 2,
                        shrinkAnim.getValue(1));
                GLView.resetClip();
                break;
            case 3:
                GLView.Sprite2DDrawRot(ringSprite.handle,
                        GLView.screenWidth / 2,
                        GLView.screenHeight / 2,
                        ringAnim.getValue(1));
                break;
        }
    }

    public void start(int color) {
        shrinkAnim.reset();
        ringAnim.reset();
        savedClearColor = GLView.clearColor;
        // Forces the saved colour opaque: a saved 0x00336699 gives 0xFF336699.
        int overlayColor = (0xff000000 | (savedClearColor & 0xffffff));
        overlaySprite.setColor(overlayColor);
        GLView.setClearColor(color);
        int featuredColor = 0xff000000 | color;
        ringSprite.setColor(featuredColor);
        spinSprite.setColor(featuredColor);
        pendingPhase = 1;
    }

    public void update(int dt) {
        if (pendingPhase != -1) {
            // The old clear colour comes back only as phase 3 begins, after the clipped overlay
            // has shrunk away.
            if (pendingPhase == 3) {
                GLView.setClearColor(savedClearColor);
            }
            phase = pendingPhase;
            pendingPhase = -1;
        }

        switch (phase) {
            case 0:
                break;
            case 1:
                // pendingPhase is set once the group finishes, but this tick still applies its
                // final values below.
                if (shrinkAnim.update(dt)) {
                    pendingPhase = 2;
                }
                float value = shrinkAnim.getValue(2);
                //обновляем размер и центр оверлея
                float x = (GLView.screenWidth - value) / 2;
                float y = (GLView.screenHeight - value) / 2;
                bounds.x = (int) x;
                bounds.y = (int) y;
                bounds.height = bounds.width = (int) value;
                spinSprite.setScale(shrinkAnim.getValue(0));
                break;
            case 2:
                // A single update in phase 2, during which drawOverlay sets the clip without
                // drawing the overlay.
                pendingPhase = 3;
                break;
            case 3:
                if (ringAnim.update(dt)) {
                    pendingPhase = 0;
                }
                ringSprite.setScale(ringAnim.getValue(0));
                break;
        }
    }
}
