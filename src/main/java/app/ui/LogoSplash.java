/*
 * Plays a splash sequence driven by advance and drawFrame. The logo pieces move in, spin and fade
 * up, then the logo atlas is freed and a glow over a tinted backing fades in, shrinks and slides
 * to a corner, where it pulses under a ToggleButton. advance steps the animation groups for the
 * current state and writes their values into sprite scales, colours and centerX/centerY, and
 * drawFrame reads state and those fields to draw. A change requested through nextState takes
 * effect only at the start of the next advance call, so drawFrame can still see the old state for
 * one frame.
 */
package app.ui;

import android.graphics.PointF;

import app.anim.AnimationGroup;
import app.anim.PlaybackSequence;
import app.anim.TweenAnimation;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.resources.Units;
import app.ui.screen.ToggleButton;
import app.ui.screen.TouchNode;

import mobi.tepexob.gamelib.GLView;

public class LogoSplash {
    public final float glowSize;
    public final float targetX, targetY;
    public Sprite logoPlate, logoMirror, logoBadge, logoTag;
    public final Sprite glowSprite, glowTintSprite;
    public final Sprite fillSprite;
    public int glowTextureId = -1;
    public AnimationGroup plateAnim, tagAnim, badgeAnim;
    public final AnimationGroup tintAnim, moveAnim;
    public final ToggleButton frame;
    public int state;
    public int nextState;
    /**
     * Last colour written to a sprite in advance, shared by every state, so setColor is only
     * called when the computed colour changes.
     */
    public int color;
    public int logoTextureId = -1;
    public float centerX, centerY;
    public float scale;
    public final float glowScale;

    public LogoSplash(TouchNode.StateListener listener, float screenWidth, float screenHeight, float size){
        centerX = screenWidth / 2f;
        centerY = screenHeight / 2f;

        color = 0xFFFFFFFF;
        logoTextureId = -1;

        //загружаем текстуры логотипа
        logoTextureId = TextureManager.loadAjpTexture("Gui/logo");
        logoPlate = new Sprite(0, 0); //пластина
        logoPlate.setTextureAtlas(logoTextureId, 0);
        logoMirror = new Sprite(0, 1);  //отражённая копия пластины
        logoMirror.setTextureAtlasFlip(logoTextureId, 0, false, true);
        logoBadge = new Sprite(0, 0); //значок
        logoBadge.setTextureAtlas(logoTextureId, 1);
        logoTag = new Sprite(0, 0);   //плашка
        logoTag.setTextureAtlas(logoTextureId, 2);

        //масштабирование спрайтов
        final float full = 580f;
        // Logo offsets below, such as -164 or -173, are in the art's 580-unit frame. They are
        // multiplied by scale so that the logo spans size pixels.
        scale = size / full;

        logoPlate.setScale(scale);
        logoMirror.setScale(scale);
        logoBadge.setScale(scale);
        logoTag.setScale(scale);

        //анимация появления и вращения пластины и её копии
        AnimationGroup animations = new AnimationGroup();
        // The plate's y moves from 0 to 200 art units below centre, while channel 0, used as its
        // scale factor, grows from 0 to 1 and channel 1 turns it from -1230 to -90.
        animations.setAnimation(3, new TweenAnimation(0, centerY + 200f * scale, 1600, 1));
        animations.setAnimation(0, new TweenAnimation(0, 1, 1600, 1));
        animations.setAnimation(1, new TweenAnimation(-1230, -90, 1600, 3));
        plateAnim = animations;

        //анимация выезда плашки
        animations = new AnimationGroup();
        // The tag's x slides from twice the screen width, past the right edge, to 71 art units
        // left of centre.
        animations.setAnimation(2, new TweenAnimation(2f * screenWidth, centerX + -71f * scale, 1600, 0));
        tagAnim = animations;

        //анимация значка: проявление, масштаб и сдвиг по X
        float badgeStartScale = 1.1465969f * screenWidth / logoBadge.getScaledWidth();
        float x0 = -badgeStartScale * scale * 56f;
        animations = new AnimationGroup();
        animations.setAnimation(4, new TweenAnimation(0, 255, 1600, 1));
        animations.setAnimation(0, new TweenAnimation(badgeStartScale, 1, 1600, 1));
        animations.setAnimation(2, new TweenAnimation(x0, centerX + -155f * scale, 1600, 1));
        badgeAnim = animations;

        state = 0;
        nextState = state;

        glowTextureId = TextureManager.loadAjpTexture("Gui/logo_glow");

        //Свечение
        glowSprite = Sprite.create();
        glowSprite.setTextureAtlas(glowTextureId, 1);
        // Makes the glow size pixels wide: a 256-wide glow texture with size 512 gives glowScale
        // 2.
        glowScale = size / glowSprite.getWidth();
        glowSprite.setScale(glowScale);

        //Подложка под свечение
        glowTintSprite = Sprite.create();
        glowTintSprite.setTextureAtlas(glowTextureId, 0);
        // The tint is always scaled at 1.1903508 times the glow's factor, here, in targetX/targetY
        // and in advance, so the two sprites keep their proportion.
        GLView.Sprite2DSetScale(glowTintSprite.handle, glowScale * 1.1903508f);
        // The top byte, used as alpha elsewhere in this class, is zero here; state 1 raises it to
        // 255.
        glowTintSprite.setColor(0xFFFFFF);

        //Анимация проявления подложки
        tintAnim = new AnimationGroup();
        tintAnim.setAnimation(4, new TweenAnimation(0, 255, 800, 0));

        //Анимация перемещения свечения к целевой точке
        //размер свечения в конечной позиции
        glowSize = Units.toPixels(10.0f) / glowSprite.getWidth();
        // The target centre is half a final tint width in from x = 0 and half its height up from
        // screenHeight, so the shrunken tint meets those two edges.
        targetX = (glowTintSprite.getWidth() * (glowSize * 1.1903508f)) / 2f;
        targetY = screenHeight - (glowTintSprite.getHeight() * (glowSize * 1.1903508f)) / 2f;

        animations = new AnimationGroup();
        animations.setAnimation(2, new TweenAnimation(centerX, targetX, 800, 1));
        animations.setAnimation(3, new TweenAnimation(centerY, targetY, 800, 3));
        animations.setAnimation(4, new TweenAnimation(255, 0, 800, 1));
        animations.setAnimation(0, new TweenAnimation(glowScale, glowSize, 800, 1));
        moveAnim = animations;
        fillSprite = new Sprite(0, 0);
        // Screen-sized opaque black quad drawn behind the glow in states 1 and 2; state 2 fades
        // its alpha from 255 to 0.
        fillSprite.setVertexColors(GLView.screenWidth, GLView.screenHeight, 0xFF000000);
        float frameWidth = glowSprite.getWidth() * glowSize;
        float frameHeight = glowSprite.getHeight() * glowSize;
        // Top-left of the glow's final box; the button is built at 0,0 and moved there through
        // dragCorrection.
        PointF frameCorner = new PointF(targetX - frameWidth / 2f, targetY - frameHeight / 2f);
        frame = new ToggleButton(listener, frameWidth, frameHeight, 0, 0, false, 0);
        frame.duration = 50;
        frame.dragCorrection.set(frameCorner.x, frameCorner.y);
        frame.interval = 300;

    }

    public void drawFrame(float scroll) {
        switch (state) {
            case 0:
                // advance sets logoTextureId to -1 when it frees the logo atlas, but state stays 0
                // until the next advance, so this draws the glow rather than sprites whose texture
                // is gone.
                if (logoTextureId == -1) {
                    drawGlow(0);
                } else {
                    // значок
                    GLView.Sprite2DDraw(logoBadge.handle,
                            badgeAnim.getValue(2),
                            centerY + 15f * scale);
                    // отражённая копия пластины
                    GLView.Sprite2DDrawRot(logoMirror.handle,
                            centerX + -164f * scale,
                            plateAnim.getValue(3),
                            plateAnim.getValue(1));
                    // пластина
                    GLView.Sprite2DDrawRot(logoPlate.handle, centerX + -164f * scale - 1f,
                            plateAnim.getValue(3),
                            plateAnim.getValue(1));

                    // плашка
                    GLView.Sprite2DDraw(logoTag.handle,
                            tagAnim.getValue(2),
                            centerY + -173f * scale);
                }
                break;
            case 1:
                GLView.Sprite2DDraw(fillSprite.handle, 0, 0);
                //рисуем свечение
                drawGlow(0);
                break;
            case 2:
                GLView.Sprite2DDraw(fillSprite.handle, scroll, 0);
                //рисуем свечение
                drawGlow(scroll);
                break;
            case 3:
            case 4:
                //рисуем свечение
                drawGlow(scroll);
                break;
        }
    }

    /**
     * Tint first, glow over it, both centred on centerX plus scroll and centerY.
     */
    public final void drawGlow(float scroll) {
        GLView.Sprite2DDraw(glowTintSprite.handle, centerX + scroll, centerY);
        //поверх подложки - свечение
        GLView.Sprite2DDraw(glowSprite.handle, centerX + scroll, centerY);
    }

    //стадии анимации 0 - 4, возвращает следующую стадию
    public int advance(int dt) {
        // Applies the transition chosen on the previous call, so each state's first tick comes one
        // call after it was requested.
        if (state != nextState) {
            state = nextState;
        }
        switch (state) {
            case 0:
                // &= rather than && so all three groups advance every tick, even after one has
                // finished.
                boolean animFinish = badgeAnim.update(dt);
                animFinish &= plateAnim.update(dt);
                animFinish &= tagAnim.update(dt);
                if (!animFinish) {
                    // Alpha goes in the top byte over white: an alpha of 128 gives 0x80FFFFFF.
                    int animatedColor = ((int) badgeAnim.getValue(4) << 24) + 0x00FFFFFF;
                    if (color != animatedColor) {
                        logoBadge.setColor(animatedColor);
                        logoMirror.setColor(animatedColor);
                        logoPlate.setColor(animatedColor);
                        color = animatedColor;
                    }
                    logoBadge.setScale(scale * badgeAnim.getValue(0));
                    logoMirror.setScale(scale * plateAnim.getValue(0));
                    logoPlate.setScale(scale * plateAnim.getValue(0));
                } else {
                    //освобождаем текстуру логотипа
                    TextureManager.freeAtlas(logoTextureId);
                    logoTextureId = -1;
                    nextState = 1;
                }
                break;
            case 1:
                animFinish = tintAnim.update(dt);
                if (!animFinish) {
                    int animatedColor = ((int) tintAnim.getValue(4) << 24) + 0x00FFFFFF;
                    if (color != animatedColor) {
                        glowTintSprite.setColor(animatedColor);
                        color = animatedColor;
                    }
                } else {
                    nextState = 2;
                }
                break;
            case 2:
                animFinish = moveAnim.update(dt);
                if (!animFinish) {
                    // Same alpha layout over black, so the fill fades out while the glow travels.
                    int animatedColor = ((int) moveAnim.getValue(4) << 24) + 0x000000;
                    if (color != animatedColor) {
                        fillSprite.setColor(animatedColor);
                        color = animatedColor;
                    }
                    centerX = moveAnim.getValue(2);
                    centerY = moveAnim.getValue(3);
                    float value = moveAnim.getValue(0);
                    glowSprite.setScale(value);
                    glowTintSprite.setScale(value * 1.1903508f);
                } else {
                    // Snaps to the exact targets rather than relying on the last interpolated
                    // values.
                    centerX = targetX;
                    centerY = targetY;
                    glowSprite.setScale(glowSize);
                    glowTintSprite.setScale(glowSize * 1.1903508f);
                    // Replaces the tint's alpha channel with a 255, 0, 255 sequence over 1600 for
                    // state 3, which updates it without checking completion.
                    tintAnim.setAnimation(4, new PlaybackSequence(new float[]{255, 0, 255}, 1600, true));
                    nextState = 3;
                }
                break;
            case 3:
                tintAnim.update(dt);
                int animatedColor = ((int) tintAnim.getValue(4) << 24) + 0x00FFFFFF;
                if (color != animatedColor) {
                    glowTintSprite.setColor(animatedColor);
                    color = animatedColor;
                }
                frame.updateState(dt);
                break;
            case 4:
                // Reuses moveAnim and applies only its x channel, then returns to state 3.
                animFinish = moveAnim.update(dt);
                if (!animFinish) {
                    centerX = moveAnim.getValue(2);
                } else {
                    nextState = 3;
                }
                break;
        }
        // Returns the state the next call will switch to, not the one just run.
        return nextState;
    }
}
