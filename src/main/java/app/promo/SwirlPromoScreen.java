package app.promo;

import android.opengl.GLES20;

import app.anim.AnimationGroup;
import app.anim.AnimationState;
import app.anim.TweenAnimation;
import app.audio.SoundManager;
import app.font.TextLayout;
import app.graphics.atlas.Camera;
import app.graphics.atlas.Line2D;
import app.graphics.atlas.Shard2DDrawable;
import app.graphics.atlas.ShaderProgram;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.menu.GameScene;
import app.puzzle.AppSettings;
import app.puzzle.StringTable;
import app.resources.Units;
import app.ui.screen.ToggleButton;
import app.ui.screen.TouchNode;

import common.lang.text.util.PathUtil;

import mobi.tepexob.gamelib.GLView;

public class SwirlPromoScreen extends BaseScreen implements SwirlController.SwirlListener {
    public static final int[] TYPES = {0, 1, 3, 5};
    public AnimationState slideAnim;
    public TextLayout[] labelSprites;
    public float labelSpacing;
    public int fragShader;
    public int programId;
    public int textureId;
    public float flameRadius;
    public float flameMax;
    public float flameStart;
    public AnimationState fadeAnim;
    public float slideOffset;
    /**
     * These four arrays run in parallel, so index i refers to the same particle in each.
     */
    public final Sprite[] sprites = new Sprite[30];
    public final AnimationState[] particleAnims = new AnimationState[30];
    public final float[] particleX = new float[30];
    public final SwirlController renderer;
    public final float particleSize;
    public final float spawnX;
    public final float despawnY;
    public boolean particlesActive;
    public final Sprite flameSprite;
    public final Sprite glowSprite;
    public final Sprite ringSprite;
    public final Line2D verticalLine;
    public final Line2D horizontalLine;
    public final float maxDistSq;
    public final float minY;
    public final float maxY;
    public final AnimationGroup animGroup;
    public boolean showLines;
    public final float textBaseY;
    public final ToggleButton playButton;
    public final ToggleButton closeButton;

    @Override
    public int getSceneType() {
        return 4;
    }

    public SwirlPromoScreen(GameScene gameScene) {
        super(gameScene, "Promo_CQ/swirl");
        for (int i = 0; i < 30; i++) {
            this.sprites[i] = Sprite.create();
        }
        this.renderer = new SwirlController(this);
        float f = GLView.screenHeight;
        this.particleSize = f / 16.0f;
        this.spawnX = f + this.particleSize;
        this.despawnY = -this.particleSize;
        this.particlesActive = false;
        this.flameSprite = new Sprite(0.5f, 0.0f);
        this.glowSprite = new Sprite(0.5f, 0.0f);
        this.ringSprite = new Sprite(1.0f, 0.5f);
        float f2 = GLView.screenWidth * 0.005f;
        Line2D line2D = new Line2D(0.0f);
        line2D.setLine(0.0f, 0.0f, 0.0f, GLView.screenHeight);
        GLView.Line2DSetColorOne(line2D.handle, -8355585);
        GLView.Line2DSetLineWidth(line2D.handle, f2);
        this.verticalLine = line2D;
        Line2D line2D2 = new Line2D(0.0f);
        line2D2.setLine(0.0f, 0.0f, GLView.screenWidth, 0.0f);
        GLView.Line2DSetColorOne(line2D2.handle, -8355585);
        GLView.Line2DSetLineWidth(line2D2.handle, f2);
        this.horizontalLine = line2D2;
        float f3 = GLView.screenWidth * 0.5527344f;
        // This is the largest squared distance used to scale line travel times: the full width
        // squared plus the band height squared.
        this.maxDistSq = (GLView.screenWidth * GLView.screenWidth) + (f3 * f3);
        // The lines move within a band of height f3 centred vertically, between minY and maxY.
        this.minY = (GLView.screenHeight - f3) / 2.0f;
        this.maxY = (GLView.screenHeight + f3) / 2.0f;
        this.animGroup = new AnimationGroup();
        this.showLines = false;
        // Two buttons split the width, leaving a gap of screenWidth/20, which is integer division.
        // Their height is 0.296875 of their width.
        float buttonWidth = ((float) GLView.screenWidth - (GLView.screenWidth / 20)) / 2.0f;
        float f4 = 0.296875f * buttonWidth;
        String buttonText = BaseScreen.getButtonText();
        this.textBaseY = GLView.screenHeight - f4;
        ToggleButton createLabeled = ToggleButton.createLabeled(this, buttonWidth, f4, 0.0f);
        createLabeled.setColoredSprite(0, 0, 0, 0);
        this.playButton = createLabeled.setIcon(buttonText, 0);
        this.playButton.dragCorrection.set(GLView.screenWidth - buttonWidth, this.textBaseY);
        this.playButton.show();
        ToggleButton createLabeled2 = ToggleButton.createLabeled(this, buttonWidth, f4, 0.0f);
        createLabeled2.setColoredSprite(0, 0, 0, 0);
        this.closeButton = createLabeled2.setIcon("Promos/close", 0, 16777215);
        this.closeButton.dragCorrection.set(0.0f, this.textBaseY);
        this.closeButton.show();
    }

    // Built in reverse; callers reverse it before use.
    public static StringBuilder licenseIdBuilder() {
        return new StringBuilder().append('d').append(3).append("htrae").append('.').append("mkllun").append('.')
                .append("ibom");
    }

    @Override
    public void onEvent(TouchNode touchNode, int i) {
        if (touchNode instanceof ToggleButton) {
            ToggleButton toggleButton = (ToggleButton) touchNode;
            if (toggleButton == this.playButton) {
                this.host.handleResult(this, 1);
            } else if (toggleButton == this.closeButton) {
                close();
            }
        }
    }

    @Override
    public void onTouch(int i, float f, float f2) {
        if (this.phase != 1) {
            return;
        }
        if (!this.playButton.handleTouch(i, f, f2) && this.closeButton.handleTouch(i, f, f2)) {
        }
    }

    @Override
    public void draw(boolean z) {
        Shard2DDrawable[][] shard2DDrawableArr;
        SwirlController swirlController = this.renderer;
        SwirlController.SwirlState swirlState = swirlController.swirlState;
        float value = swirlController.animations.getValue(2);
        float value2 = swirlController.animations.getValue(3);
        float f = value * swirlState.tileStep;
        float f2 = swirlState.tileSize;
        // The background scroll offsets wrap at tileSize, so a 3 by 3 grid of spark tiles around
        // the origin always covers the screen.
        float f3 = f % f2;
        float f4 = (swirlState.tileStep * value2) % f2;
        for (int i = -1; i <= 1; i++) {
            float f5 = (i * swirlState.tileSize) + f4;
            if (f5 >= GLView.screenHeight) {
                break;
            }
            if (!(swirlState.tileSize + f5 < 0.0f)) {
                for (int i2 = -1; i2 <= 1; i2++) {
                    float f6 = (i2 * swirlState.tileSize) + (-f3);
                    if (f6 >= GLView.screenWidth) {
                        break;
                    }
                    if (!(swirlState.tileSize + f6 < 0.0f)) {
                        GLView.Sprite2DDraw(swirlState.sparkSprite.handle, f6, f5);
                    }
                }
            }
        }
        SwirlController.SwirlState swirlState2 = swirlController.swirlState;
        Camera camera = swirlController.camera;
        float value3 = swirlController.animations.getValue(1);
        int i3 = swirlController.slotIndex;
        if (swirlState2 == null) {
            throw null;
        }
        // Back-face culling applies only to the shard pass and is switched off again once the pass
        // is drawn.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        if (swirlState2.useAltTiles) {
            shard2DDrawableArr = swirlState2.altTiles;
        } else {
            shard2DDrawableArr = swirlState2.tiles;
        }
        GLView.setCamera(camera);
        ShaderProgram.useProgram(7);
        for (int i4 = -16; i4 < 0; i4++) {
            // The ring index wraps modulo 32, and the added 32 keeps it non-negative. For example,
            // with slotIndex 5 and i4 = -16, (5+32-16+16)%32 = 5. With i4 = -1 it gives 52%32 =
            // 20.
            int i5 = (((i3 + 32) + i4) + 16) % 32;
            for (int i6 = -8; i6 < 8; i6++) {
                GLView.ProgramSetParam1(i4);
                GLView.ProgramSetParam2(i6);
                GLView.ProgramSetTime(value3);
                // i6 runs from -8 to 7, so i6+8 indexes columns 0 to 15 of the ring's shard row.
                GLView.Sprite2DDraw(shard2DDrawableArr[i5][i6 + 8].handle, 0.0f, 0.0f);
            }
            // Each outer pass draws one ring on the negative side (i4 from -16 to -1) and its
            // mirror on the positive side (i7 from 15 down to 0). That covers 32 rings of 16
            // shards each.
            int i7 = -i4 - 1;
            // Adding 48 (16 plus a full 32) keeps the mirrored index non-negative. For example,
            // slotIndex 5 and i7 = 15 give 68%32 = 4.
            int i8 = ((i3 + i7) + 48) % 32;
            for (int i9 = -8; i9 < 8; i9++) {
                GLView.ProgramSetParam1(i7);
                GLView.ProgramSetParam2(i9);
                GLView.ProgramSetTime(value3);
                GLView.Sprite2DDraw(shard2DDrawableArr[i8][i9 + 8].handle, 0.0f, 0.0f);
            }
        }
        // This restores the default program after the shard shader.
        ShaderProgram.useProgram(ShaderProgram.index);
        GLView.resetCamera();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        SwirlController.SwirlState swirlState3 = swirlController.swirlState;
        if (swirlState3 == null) {
            throw null;
        }
        // This is additive blending (ONE, ONE) for the halo. Normal blending is restored straight
        // after.
        GLES20.glBlendFunc(1, 1);
        GLView.Sprite2DDraw(swirlState3.haloSprite.handle, GLView.screenWidth / 2, GLView.screenHeight / 2);
        TextureManager.setBlendNormal();
        GLView.Sprite2DDraw(this.flameSprite.handle, GLView.screenWidth / 2, 0.0f);
        GLView.Sprite2DDraw(this.glowSprite.handle, GLView.screenWidth / 2, this.flameRadius);
        GLView.Sprite2DDraw(this.ringSprite.handle, this.slideAnim.value, (GLView.screenHeight / 2) - (GLView.screenWidth / 2));
        for (int i10 = 0; i10 < 30; i10++) {
            GLView.Sprite2DDraw(this.sprites[i10].handle, this.particleX[i10], this.particleAnims[i10].value);
        }
        TextureManager.setBlendNormal();
        if (this.showLines) {
            ShaderProgram.useProgram(8);
            GLView.Line2DDraw(this.verticalLine.handle, this.animGroup.getValue(2), 0.0f);
            GLView.Line2DDraw(this.horizontalLine.handle, 0.0f, this.animGroup.getValue(3));
            ShaderProgram.useProgram(ShaderProgram.index);
        }
        TextLayout[] textLayoutArr = this.labelSprites;
        if (textLayoutArr != null) {
            float f7 = GLView.screenWidth * 0.02f;
            float f8 = this.textBaseY;
            // Labels are laid out bottom-up from textBaseY. Each line's height is subtracted
            // before it is drawn.
            for (int length = textLayoutArr.length - 1; length >= 0; length--) {
                f8 -= this.labelSprites[length].getLineHeight();
                // The shadow pass uses ZERO and ONE_MINUS_SRC_ALPHA, which only darkens what is
                // behind it, offset by labelSpacing. The normal pass is then drawn on top.
                GLES20.glBlendFunc(0, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                TextLayout textLayout = this.labelSprites[length];
                float f9 = this.labelSpacing;
                textLayout.draw(f7 + f9, f8 + f9, 0, 4);
                TextureManager.setBlendNormal();
                this.labelSprites[length].draw(f7, f8, 0, 4);
            }
        }
        this.playButton.dragTo(0.0f, 0.0f);
        this.closeButton.dragTo(0.0f, 0.0f);
    }

    @Override
    public void onLoad() {
        int loadAjpTexture = TextureManager.loadAjpTexture("Promo_E3D/fs");
        this.fragShader = loadAjpTexture;
        this.programId = TextureManager.getAtlas(loadAjpTexture).regionCount;
        this.particlesActive = false;
        initParticles();
        this.textureId = TextureManager.loadAjpTexture("Promo_E3D/es");
        this.flameSprite.setTextureAtlas(this.textureId, 3);
        this.flameSprite.setWidth(GLView.screenWidth);
        this.flameMax = this.flameSprite.getScale();
        // flameGap is taken while the flame is still fitted to the screen width, before setHeight
        // changes its scale.
        float flameGap = this.flameSprite.getScaledHeight() * 2.0f * 1.1f;
        Sprite sprite = this.glowSprite;
        int i2 = this.textureId;
        sprite.setTextureAtlas(i2, 2);
        this.flameSprite.setHeight(((GLView.screenHeight / 2) - (GLView.screenWidth / 2)) / 2.2f);
        // The height-fitted scale is capped at the width-fitted scale, so the flame never exceeds
        // the screen width.
        this.flameStart = Math.min(this.flameSprite.getScale(), this.flameMax);
        this.flameSprite.setScale(0.0f);
        this.glowSprite.setScale(0.0f);
        this.fadeAnim = new TweenAnimation(0.0f, this.flameStart, 1600, 0);
        this.ringSprite.setTextureAtlas(this.textureId, 1);
        this.slideOffset = GLView.screenWidth * 0.25f;
        this.ringSprite.setWidth(this.slideOffset);
        // The ring slides in from off the right edge after a 1600 ms delay, which is when the
        // flame fade ends.
        AnimationState slide = new TweenAnimation(GLView.screenWidth + this.slideOffset, GLView.screenWidth, 400, 7);
        slide.setDelay(1600);
        this.slideAnim = slide;
        SwirlController.SwirlState swirlState = this.renderer.swirlState;
        if (swirlState == null) {
            throw null;
        }
        swirlState.vertShader = SwirlController.SwirlState.loadShader("Promo_E3D/mp");
        swirlState.fragShader = SwirlController.SwirlState.loadShader("Promo_E3D/mf");
        swirlState.attachShader(swirlState.tiles, swirlState.fragShader);
        swirlState.attachShader(swirlState.altTiles, swirlState.vertShader);
        swirlState.haloTexture = TextureManager.loadAjpTexture("Promo_E3D/halo");
        swirlState.haloSprite.setTextureAtlas(swirlState.haloTexture, 0).setColor(-14643201);
        swirlState.haloSprite.setWidth((swirlState.spinSpeed * 1.1f * 2.0f * 2048.0f) / 4.712389f);
        swirlState.haloScale = swirlState.haloSprite.getScale();
        swirlState.sparkTexture = TextureManager.loadAjpTexture("Promo_E3D/sp_s");
        swirlState.sparkSprite.setTextureAtlas(swirlState.sparkTexture, 0);
        // tileStep is tileSize/180, so 180 degrees of rotation scrolls the background by exactly
        // one tile.
        swirlState.tileStep = (swirlState.tileSize = swirlState.sparkSprite.getScaledWidth()) / 180.0f;
        // State 0 starts the intro spin on the next update.
        this.renderer.targetState = 0;
        float lineY = (GLView.random.nextFloat() * (this.maxY - this.minY)) + this.minY;
        this.animGroup.setConstant(2, GLView.screenWidth / 2);
        this.animGroup.setConstant(3, lineY);
        this.showLines = false;
        float f = this.textBaseY;
        float textTop = f - ((this.ringSprite.getScaledHeight() / 2.0f) + ((GLView.screenHeight / 2) - (GLView.screenWidth / 2)));
        String[] strArr = StringTable.promoLines;
        // There is one layout fewer than promoLines. Layout 0 uses promoLines[1] and layout i uses
        // promoLines[i+1]; entry 0 is not read here.
        this.labelSprites = new TextLayout[strArr.length - 1];
        TextLayout fitToBox = TextLayout.fitToBox(StringTable.promoLines[1], 0, GLView.screenWidth * 0.96f, this.minY - flameGap, 1);
        GLView.MyStringSetColor(fitToBox.nativeHandle, -49152);
        this.labelSprites[0] = fitToBox;
        // The remaining height is split evenly among the bullet lines. promoLines needs at least
        // three entries for this divisor to be non-zero.
        float lineHeight = (textTop - this.labelSprites[0].getLineHeight()) / (this.labelSprites.length - 1);
        float f2 = Float.MAX_VALUE;
        for (int i3 = 1; i3 < this.labelSprites.length; i3++) {
            StringBuilder startBuilder = PathUtil.builder("● ");
            String[] strArr2 = StringTable.promoLines;
            int i4 = i3 + 1;
            this.labelSprites[i3] = TextLayout.fitToBox(startBuilder.append(strArr2[i4]).toString(), 0, GLView.screenWidth * 0.96f, lineHeight, 1);
            GLView.MyStringSetColor(this.labelSprites[i3].nativeHandle, -32768);
            f2 = Math.min(f2, this.labelSprites[i3].scale);
        }
        // All bullet lines share the smallest fitted scale so that they render at the same size.
        for (int i5 = 1; i5 < this.labelSprites.length; i5++) {
            this.labelSprites[i5].setScale(f2);
        }
        this.labelSpacing = this.labelSprites[this.labelSprites.length - 1].getTotalHeight() * 0.05f;
    }

    @Override
    public void onPause() {
        SoundManager.play(10);
    }

    @Override
    public boolean isInstalled() {
        return Units.isPackageInstalled(AppSettings.context, licenseIdBuilder().reverse().toString());
    }

    @Override
    public void onResume() {
        SoundManager.play(1);
        // Resuming requests state 8, which eases the spin, tilt, scale and halo back to rest on
        // the current slot.
        this.renderer.targetState = 8;
    }

    @Override
    public void onDestroy() {
        TextureManager.freeAtlas(this.fragShader);
        this.fragShader = -1;
        SwirlController.SwirlState swirlState = this.renderer.swirlState;
        TextureManager.freeAtlas(swirlState.fragShader);
        swirlState.fragShader = -1;
        TextureManager.freeAtlas(swirlState.vertShader);
        swirlState.vertShader = -1;
        TextureManager.freeAtlas(swirlState.haloTexture);
        swirlState.haloTexture = -1;
        TextureManager.freeAtlas(swirlState.sparkTexture);
        swirlState.sparkTexture = -1;
        TextureManager.freeAtlas(this.textureId);
        this.textureId = -1;
    }

    @Override
    public void update(int i) {
        SwirlController swirlController = this.renderer;
        int i2 = swirlController.targetState;
        if (i2 != -1) {
            if (i2 != swirlController.prevState) {
                // The current values are read before applyState so that each new tween starts
                // where the old one left off and nothing jumps.
                float value = swirlController.animations.getValue(1);
                // Reducing modulo 360 keeps tween start angles within a single turn.
                float value2 = swirlController.animations.getValue(2) % 360.0f;
                float value3 = swirlController.animations.getValue(3);
                float value4 = swirlController.animations.getValue(0);
                float value5 = swirlController.animations.getValue(4);
                swirlController.applyState();
                int i3 = swirlController.targetState;
                if (i3 == 0) {
                    // The spin starts five full turns (1800 degrees) ahead and winds down to the
                    // current angle over 1200 ms.
                    swirlController.animations.setAnimation(2, new TweenAnimation(1800.0f + value2, value2, 1200, 3));
                    swirlController.animations.setAnimation(0, new TweenAnimation(0.0f, swirlController.swirlState.spinLimit, 1200, 1));
                    swirlController.animations.setAnimation(4, new TweenAnimation(0.0f, 1.0f, 1200, 1));
                } else if (i3 == 3) {
                    // This turns one full circle minus one slot (11.25 degrees) over 3000 ms.
                    swirlController.animations.setAnimation(2, new TweenAnimation(value2, value2 + 360.0f - 11.25f, 3000, 0));
                    swirlController.animations.setAnimation(0, new TweenAnimation(value4, swirlController.swirlState.spinLimit, 1200, 1));
                    swirlController.animations.setAnimation(4, new TweenAnimation(value5, 1.0f, 1200, 1));
                } else if (i3 != 5) {
                    if (i3 != 6) {
                        if (i3 == 7) {
                            swirlController.animations.setAnimation(0, new TweenAnimation(value4, swirlController.swirlState.spinSpeed * 1.25f, 2400, 1));
                        } else if (i3 == 8) {
                            // The target angle lands exactly on the current slot boundary, so the
                            // rings come to rest aligned.
                            float f2 = (32 - swirlController.slotIndex) * 11.25f;
                            swirlController.animations.setAnimation(1, new TweenAnimation(value, 1.0f, 600, 5));
                            swirlController.animations.setAnimation(2, new TweenAnimation(value2, f2, 600, 1));
                            swirlController.animations.setAnimation(3, new TweenAnimation(value3, 0.0f, 600, 1));
                            swirlController.animations.setAnimation(0, new TweenAnimation(value4, 0.0f, 600, 1));
                            swirlController.animations.setAnimation(4, new TweenAnimation(value5, 0.0f, 600, 1));
                        }
                    } else {
                        float f3 = (32 - swirlController.slotIndex) * 11.25f;
                        swirlController.animations.setAnimation(1, new TweenAnimation(0.0f, 1.0f, 1200, 5));
                        swirlController.animations.setConstant(2, f3);
                        swirlController.animations.setConstant(3, 0.0f);
                        swirlController.animations.setAnimation(0, new TweenAnimation(value4, swirlController.swirlState.spinLimit, 1200, 1));
                        swirlController.animations.setAnimation(4, new TweenAnimation(0.0f, 1.0f, 1200, 1));
                    }
                } else {
                    float f4 = (32 - swirlController.slotIndex) * 11.25f;
                    swirlController.animations.setAnimation(1, new TweenAnimation(1.0f, 0.0f, 1200, 3));
                    swirlController.animations.setAnimation(2, new TweenAnimation(value2, f4, 1200, 1));
                    swirlController.animations.setAnimation(3, new TweenAnimation(value3, 0.0f, 1200, 1));
                    swirlController.animations.setAnimation(0, new TweenAnimation(value4, swirlController.swirlState.spinSpeed, 1200, 1));
                    swirlController.animations.setAnimation(4, new TweenAnimation(value5, 0.0f, 1200, 2));
                }
            }
            int i4 = swirlController.targetState;
            swirlController.prevState = i4;
            SwirlPromoScreen swirlPromoScreen = (SwirlPromoScreen) swirlController.listener;
            float f5 = swirlPromoScreen.fadeAnim.value;
            // State 5 turns on the lines, the particles and the alternate tiles, grows the flame
            // to flameMax and slides the ring off screen. State 6 undoes this and slides the ring
            // back in.
            if (i4 == 3) {
                swirlPromoScreen.renderer.swirlState.useAltTiles = false;
            } else if (i4 != 5) {
                if (i4 == 6) {
                    swirlPromoScreen.showLines = false;
                    swirlPromoScreen.particlesActive = false;
                    AnimationState fade = new TweenAnimation(f5, swirlPromoScreen.flameStart, 800, 2);
                    fade.setDelay(800);
                    swirlPromoScreen.fadeAnim = fade;
                    AnimationState slide = new TweenAnimation(GLView.screenWidth + swirlPromoScreen.slideOffset, GLView.screenWidth, 400, 7);
                    slide.setDelay(1200);
                    swirlPromoScreen.slideAnim = slide;
                }
            } else {
                swirlPromoScreen.showLines = true;
                swirlPromoScreen.particlesActive = true;
                swirlPromoScreen.renderer.swirlState.useAltTiles = true;
                swirlPromoScreen.initParticles();
                AnimationState fade = new TweenAnimation(f5, swirlPromoScreen.flameMax, 800, 7);
                fade.setDelay(800);
                swirlPromoScreen.fadeAnim = fade;
                swirlPromoScreen.slideAnim = new TweenAnimation(GLView.screenWidth, GLView.screenWidth + swirlPromoScreen.slideOffset, 400, 2);
            }
            // -1 means no change is pending, so the block above runs once per requested state.
            swirlController.targetState = -1;
        }
        swirlController.animations.update(i);
        float value6 = swirlController.animations.getValue(4);
        SwirlController.SwirlState swirlState = swirlController.swirlState;
        // The halo scales by the spinLimit/spinSpeed ratio, weighted by the progress value in
        // animation 4.
        float f6 = (swirlState.spinLimit * value6) / swirlState.spinSpeed;
        swirlState.haloSprite.setScale(swirlState.haloScale * f6);
        // Progress is clamped to 1 and mapped to an alpha of 0 to 128 in the top byte, over a
        // fixed bluish RGB.
        int min = (int) (Math.min(value6, 1.0f) * 128.0f);
        swirlState.sparkSprite.setColor((min << 24) | 0xd0d0ff);
        float value7 = swirlController.animations.getValue(2) % 360.0f;
        // 360 / 11.25 = 32 slots. For example, an angle of 100 gives 100/11.25 = 8.88, truncated
        // to 8, so slotIndex 24 and f7 = 10. An angle below 11.25 gives slot 32, which the modulo
        // in draw folds back to 0.
        swirlController.slotIndex = 32 - ((int) (value7 / 11.25f));
        float f7 = value7 % 11.25f;
        // This rotates the point (0, radius) about the vertical axis by the angle within the
        // current slot, then shifts X by centerX.
        swirlController.posX = (float) ((Math.cos(Math.toRadians((double) f7)) * 0.0d) - (Math.sin(Math.toRadians((double) f7)) * swirlController.swirlState.radius)) + swirlController.swirlState.centerX;
        swirlController.posZ = (float) ((Math.cos(Math.toRadians((double) f7)) * swirlController.swirlState.radius) + (Math.sin(Math.toRadians((double) f7)) * 0.0d));
        swirlController.subAngle = f7;
        swirlController.rotationY = swirlController.animations.getValue(3);
        swirlController.scaleValue = swirlController.animations.getValue(0);
        Camera camera = swirlController.camera;
        camera.translate(swirlController.posX, swirlController.posY, swirlController.posZ);
        camera.scale(swirlController.scaleValue);
        camera.rotate(swirlController.rotationY, swirlController.subAngle);
        camera.updateMatrix();
        // Once every swirl tween has finished, the next state is queued. The chain is 0 to 3, 3 to
        // 5, 5 to 7, 7 to 6, and 6 back to 3. States 8 and any others end the chain.
        if (swirlController.animations.updated) {
            int i5 = swirlController.prevState;
            if (i5 == 0) {
                swirlController.targetState = 3;
            } else if (i5 != 3) {
                if (i5 == 5) {
                    swirlController.targetState = 7;
                } else if (i5 == 6) {
                    swirlController.targetState = 3;
                } else if (i5 == 7) {
                    swirlController.targetState = 6;
                }
            } else {
                swirlController.targetState = 5;
            }
        }
        for (int i6 = 0; i6 < 30; i6++) {
            AnimationState animationState = this.particleAnims[i6];
            animationState.advance(i);
            // A finished particle respawns immediately with a new frame and X while particles are
            // active.
            if (this.particlesActive && !animationState.active) {
                resetParticle(i6, 0);
            }
        }
        float advance = this.fadeAnim.advance(i);
        this.flameSprite.setScale(advance);
        this.flameRadius = this.flameSprite.getScaledHeight() * 1.1f;
        this.glowSprite.setScale(advance);
        this.slideAnim.advance(i);
        if (this.showLines && this.animGroup.update(i)) {
            float value8 = this.animGroup.getValue(2);
            float value9 = this.animGroup.getValue(3);
            float nextFloat = GLView.random.nextFloat() * GLView.screenWidth;
            float nextFloat2 = (GLView.random.nextFloat() * (this.maxY - this.minY)) + this.minY;
            float f8 = nextFloat - value8;
            float f9 = nextFloat2 - value9;
            // The duration is proportional to the squared distance, relative to maxDistSq, times
            // 4000 ms. For example, a squared distance of maxDistSq/4 gives 1000 ms.
            int i7 = (int) (((f8 * f8) + (f9 * f9)) / this.maxDistSq * 4000.0f);
            this.animGroup.setAnimation(2, new TweenAnimation(value8, nextFloat, i7, 5));
            this.animGroup.setAnimation(3, new TweenAnimation(value9, nextFloat2, i7, 5));
        }
        this.playButton.updateState(i);
        this.closeButton.updateState(i);
    }

    public final void initParticles() {
        for (int i = 0; i < 30; i++) {
            int i2 = TYPES[GLView.random.nextInt(TYPES.length)];
            // Active particles get a random delay of up to 1500 ms so they stagger. Inactive ones
            // get no delay.
            int nextInt = this.particlesActive ? GLView.random.nextInt(1500) : 0;
            // Each particle falls from spawnX to despawnY over 2000 ms, using an easing type
            // picked from TYPES.
            this.particleAnims[i] = new TweenAnimation(this.spawnX, this.despawnY, 2000, i2);
            resetParticle(i, nextInt);
            // When particles are off, each tween is run to its end at once, so particles rest at
            // despawnY and do not travel down the screen.
            if (!this.particlesActive) {
                this.particleAnims[i].advance(2000);
            }
        }
    }

    public final void resetParticle(int i, int i2) {
        AnimationState animationState = this.particleAnims[i];
        animationState.setDelay(i2);
        animationState.restart();
        // The frame index is drawn from 0 up to, but not including, programId.
        this.sprites[i].setTextureAtlas(this.fragShader, GLView.random.nextInt(this.programId)).fitInside(this.particleSize, this.particleSize);
        this.particleX[i] = GLView.random.nextFloat() * GLView.screenWidth;
    }
}
