package app.ui;

import app.anim.AnimationGroup;
import app.anim.TweenAnimation;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.resources.IntRect;

import mobi.tepexob.gamelib.GLView;

/**
 * Phase 1 shrinks a square clip window toward the centre with the spinner inside it. Phase 2 lasts
 * one frame. Phase 3 settles the ring, and phase 0 is idle. A requested phase is applied on the
 * next update().
 */
public class SpinnerScene {
    public final Sprite spinSprite, ringSprite;
    public final Sprite overlaySprite;
    public final AnimationGroup fadeAnim, rotateAnim;
    public final IntRect bounds;
    public int phase;
    public int pendingPhase;
    public int frameColor;

    public SpinnerScene(int once, int fc, String model) {
        int atlasId = TextureManager.loadAjpTexture(model);

        spinSprite = Sprite.create();
        spinSprite.setTextureAtlasFlip(atlasId, 1, true, false);
        ringSprite = Sprite.create();
        ringSprite.setTextureAtlasFlip(atlasId, 0, true, false);

        bounds = new IntRect();

        //диагональ экрана
        double angle = Math.atan2(GLView.screenHeight / 2, GLView.screenWidth / 2);
        // maxTurn is twice the half-diagonal, which equals the full screen diagonal. A clip square
        // this large covers the screen whatever its aspect ratio.
        float maxTurn = Math.max((float) (GLView.screenWidth / 2 / Math.cos(angle)), (float) (GLView.screenHeight / 2 / Math.sin(angle))) * 2f;

        //кольцо
        float startSpinSize = maxTurn * 3.3552632f / ringSprite.getWidth();
        float finishSpinSize = 3.3552632f / ringSprite.getWidth();
        AnimationGroup animations;
        animations = new AnimationGroup();
        animations.setAnimation(0, new TweenAnimation(startSpinSize, finishSpinSize, fc, 3));
        animations.setAnimation(1, new TweenAnimation(-180, 0, fc, 0));
        rotateAnim = animations;

        //спиннер
        float startExtent = maxTurn * 4.553571f;
        float startSize = startExtent / spinSprite.getWidth();
        float finishSize = 4.553571f / spinSprite.getWidth();

        animations = new AnimationGroup();
        // The clip square's side starts at 0.7058824 of the spinner's initial extent and ends at
        // 3.2142856 pixels, so it closes down to a few pixels.
        animations.setAnimation(2, new TweenAnimation(startExtent * 0.7058824f, 3.2142856f, once, 3));
        animations.setAnimation(0, new TweenAnimation(startSize, finishSize, once, 3));
        animations.setAnimation(1, new TweenAnimation(0, 180, once, 0));
        fadeAnim = animations;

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
                // drawOverlay sets the clip and drawSpin resets it, so the two must be called as a
                // pair, overlay first, during phases 1 and 2.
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
                        fadeAnim.getValue(1));
                GLView.resetClip();
                break;
            case 3:
                GLView.Sprite2DDrawRot(ringSprite.handle,
                        GLView.screenWidth / 2,
                        GLView.screenHeight / 2,
                        rotateAnim.getValue(1));
                break;
        }
    }

    public void start(int mc) {
        fadeAnim.reset();
        rotateAnim.reset();
        // Saves the current clear colour so that it can be restored when phase 3 begins. start()
        // must not be called again before then, or the colour is lost.
        frameColor = GLView.clearColor;
        int animatedColor = (0xff000000 | (frameColor & 0xffffff));
        overlaySprite.setColor(animatedColor);
        GLView.setClearColor(mc);
        int featuredColor = 0xff000000 | mc;
        ringSprite.setColor(featuredColor);
        spinSprite.setColor(featuredColor);
        pendingPhase = 1;
    }

    public void update(int dt) {
        if (pendingPhase != -1) {
            if (pendingPhase == 3) {
                // Restores the saved clear colour only when phase 3 is entered.
                GLView.setClearColor(frameColor);
            }
            phase = pendingPhase;
            pendingPhase = -1;
        }

        switch (phase) {
            case 0:
                break;
            case 1:
                if (fadeAnim.update(dt)) {
                    pendingPhase = 2;
                }
                float value = fadeAnim.getValue(2);
                //обновляем размер и центр оверлея
                float x = (GLView.screenWidth - value) / 2;
                float y = (GLView.screenHeight - value) / 2;
                bounds.x = (int) x;
                bounds.y = (int) y;
                // The (int) casts truncate, so the square can be off by a pixel from the exact
                // centre.
                bounds.height = bounds.width = (int) value;
                spinSprite.setScale(fadeAnim.getValue(0));
                break;
            case 2:
                pendingPhase = 3;
                break;
            case 3:
                if (rotateAnim.update(dt)) {
                    pendingPhase = 0;
                }
                ringSprite.setScale(rotateAnim.getValue(0));
                break;
        }
    }
}
