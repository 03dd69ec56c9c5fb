/*
 * Runs a promotional screen that draws a camera-projected swirl of textured shards over a
 * scrolling spark background. On top of it sit falling particles, a growing flame and glow, a
 * sliding ring sprite, wandering crosshair lines, wrapped text and play/close buttons. update
 * drives a state machine on the SwirlController. A targetState other than -1 starts new tweens on
 * its animation channels and toggles this screen's effects. When the channels finish, the next
 * state is picked, going from the opening state 0 into a 3, 5, 7, 6, 3 cycle. draw reads the same
 * channels and the slotIndex that update computes. onLoad must run before update or draw, because
 * it creates fadeAnim, slideAnim, the labels and the textures that onDestroy frees.
 */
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
    /**
     * Easing types for the particle tweens; initParticles picks one of these four at random for
     * each particle.
     */
    public static final int[] TYPES = {0, 1, 3, 5};
    public AnimationState slideAnim;
    public TextLayout[] labelSprites;
    /**
     * Set in onLoad to 5% of the last label's total height, and used as both the x and y offset of
     * the text shadow pass.
     */
    public float textShadowOffset;
    public int particleAtlas;
    public int particleFrames;
    public int textureId;
    /**
     * Recomputed on every update as 1.1 times the flame's scaled height; it is the y position
     * where the glow sprite is drawn.
     */
    public float flameRadius;
    /**
     * flameMax is the flame scale that makes it span the full screen width, and flameStart is the
     * smaller resting scale; fadeAnim tweens between them.
     */
    public float flameMax;
    public float flameStart;
    public AnimationState fadeAnim;
    public float slideOffset;
    /**
     * These three arrays run in parallel, so index i refers to the same particle in each.
     */
    public final Sprite[] sprites = new Sprite[30];
    public final AnimationState[] particleAnims = new AnimationState[30];
    public final float[] particleX = new float[30];
    /**
     * Constructed with this screen as listener. Going by how update applies them, animation
     * channels 0 to 4 hold scale, time, angle, tilt and halo.
     */
    public final SwirlController swirl;
    public final float particleSize;
    public final float spawnY;
    public final float despawnY;
    /**
     * While true, update respawns each particle whose fall has finished; while false, finished
     * particles stay parked below despawnY.
     */
    public boolean particlesActive;
    public final Sprite flameSprite;
    public final Sprite glowSprite;
    public final Sprite ringSprite;
    public final Line2D verticalLine;
    public final Line2D horizontalLine;
    /**
     * The squared diagonal of a screenWidth by bandHeight box, which is the largest squared
     * distance a line target can move; update divides by it to size tween durations.
     */
    public final float maxDistSq;
    public final float minY;
    public final float maxY;
    /**
     * Channel 2 holds the vertical line's x and channel 3 the horizontal line's y.
     */
    public final AnimationGroup animGroup;
    public boolean showLines;
    /**
     * The y at which both buttons sit; labels are stacked from here in draw.
     */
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
        this.swirl = new SwirlController(this);
        float screenHeight = GLView.screenHeight;
        // Particles are a sixteenth of the screen height, so on a 1600 px tall screen they are 100
        // px, spawning at 1700 and despawning at -100, fully beyond the screen edges.
        this.particleSize = screenHeight / 16.0f;
        this.spawnY = screenHeight + this.particleSize;
        this.despawnY = -this.particleSize;
        this.particlesActive = false;
        this.flameSprite = new Sprite(0.5f, 0.0f);
        this.glowSprite = new Sprite(0.5f, 0.0f);
        this.ringSprite = new Sprite(1.0f, 0.5f);
        float lineWidth = GLView.screenWidth * 0.005f;
        this.verticalLine = new Line2D(0.0f);
        this.verticalLine.setLine(0.0f, 0.0f, 0.0f, GLView.screenHeight);
        GLView.Line2DSetColorOne(this.verticalLine.handle, -8355585);
        GLView.Line2DSetLineWidth(this.verticalLine.handle, lineWidth);
        this.horizontalLine = new Line2D(0.0f);
        this.horizontalLine.setLine(0.0f, 0.0f, GLView.screenWidth, 0.0f);
        GLView.Line2DSetColorOne(this.horizontalLine.handle, -8355585);
        GLView.Line2DSetLineWidth(this.horizontalLine.handle, lineWidth);
        float bandHeight = GLView.screenWidth * 0.5527344f;
        this.maxDistSq = (GLView.screenWidth * GLView.screenWidth) + (bandHeight * bandHeight);
        // The lines move within a band of height bandHeight centred vertically, between minY and
        // maxY.
        this.minY = (GLView.screenHeight - bandHeight) / 2.0f;
        this.maxY = (GLView.screenHeight + bandHeight) / 2.0f;
        this.animGroup = new AnimationGroup();
        this.showLines = false;
        // Each button is just under half the screen width, leaving a gap of a twentieth of the
        // width split around them, and its height is a fixed fraction of its width.
        float buttonWidth = ((float) GLView.screenWidth - (GLView.screenWidth / 20)) / 2.0f;
        float buttonHeight = 0.296875f * buttonWidth;
        String playIcon = BaseScreen.getPlayIcon();
        this.textBaseY = GLView.screenHeight - buttonHeight;
        ToggleButton button = ToggleButton.createLabeled(this, buttonWidth, buttonHeight, 0.0f);
        button.setColoredSprite(0, 0, 0, 0);
        this.playButton = button.setIcon(playIcon, 0);
        // The play button is placed flush with the right edge and the close button with the left
        // edge, both at textBaseY.
        this.playButton.dragCorrection.set(GLView.screenWidth - buttonWidth, this.textBaseY);
        this.playButton.show();
        button = ToggleButton.createLabeled(this, buttonWidth, buttonHeight, 0.0f);
        button.setColoredSprite(0, 0, 0, 0);
        this.closeButton = button.setIcon("Promos/close", 0, 16777215);
        this.closeButton.dragCorrection.set(0.0f, this.textBaseY);
        this.closeButton.show();
    }

    // Built in reverse; callers reverse it before use.
    public static StringBuilder licenseIdBuilder() {
        return new StringBuilder().append('d').append(3).append("htrae").append('.').append("mkllun").append('.')
                .append("ibom");
    }

    @Override
    public void onEvent(TouchNode touchNode, int value) {
        // Only the two buttons raise results. Play reports result 1 to the host, and close shuts
        // the screen.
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
    public void onTouch(int action, float x, float y) {
        // Touches are ignored outside phase 1. The close button only sees a touch the play button
        // did not consume, so one touch never triggers both.
        if (this.phase != 1) {
            return;
        }
        if (!this.playButton.handleTouch(action, x, y)) {
            this.closeButton.handleTouch(action, x, y);
        }
    }

    @Override
    public void draw(boolean dirty) {
        Shard2DDrawable[][] shards;
        SwirlController swirlController = this.swirl;
        SwirlController.SwirlState swirlState = swirlController.swirlState;
        float angle = swirlController.animations.getValue(2);
        float tilt = swirlController.animations.getValue(3);
        // tileStep is tileSize/180, so 180 units of angle scroll the background one full tile; an
        // angle of 90 shifts it by half a tile.
        float scrollX = angle * swirlState.tileStep;
        float offsetX = scrollX % swirlState.tileSize;
        float offsetY = (swirlState.tileStep * tilt) % swirlState.tileSize;
        for (int row = -1; row <= 1; row++) {
            float y = (row * swirlState.tileSize) + offsetY;
            // Rows are visited top to bottom in increasing y, so once one starts beyond the screen
            // every later row would too.
            if (y >= GLView.screenHeight) {
                break;
            }
            // Tiles lying wholly before the screen edge are skipped rather than drawn.
            if (!(swirlState.tileSize + y < 0.0f)) {
                for (int col = -1; col <= 1; col++) {
                    float x = (col * swirlState.tileSize) + (-offsetX);
                    if (x >= GLView.screenWidth) {
                        break;
                    }
                    if (!(swirlState.tileSize + x < 0.0f)) {
                        GLView.Sprite2DDraw(swirlState.sparkSprite.handle, x, y);
                    }
                }
            }
        }
        Camera camera = swirlController.camera;
        float time = swirlController.animations.getValue(1);
        int slot = swirlController.slotIndex;
        // Back-face culling is enabled only for the shard pass and turned off again before the 2D
        // sprites are drawn.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        if (swirlState.useAltTiles) {
            shards = swirlState.altTiles;
        } else {
            shards = swirlState.tiles;
        }
        GLView.setCamera(camera);
        ShaderProgram.useProgram(7);
        for (int ring = -16; ring < 0; ring++) {
            // The ring index wraps modulo 32, and the added 32 keeps it non-negative. For example,
            // with slotIndex 5 and ring = -16, (5+32-16+16)%32 = 5. With ring = -1 it gives 52%32
            // = 20.
            int index = (((slot + 32) + ring) + 16) % 32;
            for (int col = -8; col < 8; col++) {
                GLView.ProgramSetParam1(ring);
                GLView.ProgramSetParam2(col);
                GLView.ProgramSetTime(time);
                // col runs from -8 to 7, so col+8 indexes columns 0 to 15 of the ring's shard row.
                GLView.Sprite2DDraw(shards[index][col + 8].handle, 0.0f, 0.0f);
            }
            // Each outer pass draws one ring on the negative side (ring from -16 to -1) and its
            // mirror on the positive side (mirror from 15 down to 0). That covers 32 rings of 16
            // shards each.
            int mirror = -ring - 1;
            // Adding 48 (16 plus a full 32) keeps the mirrored index non-negative. For example,
            // slotIndex 5 and mirror = 15 give 68%32 = 4.
            int mirrorIndex = ((slot + mirror) + 48) % 32;
            for (int col = -8; col < 8; col++) {
                GLView.ProgramSetParam1(mirror);
                GLView.ProgramSetParam2(col);
                GLView.ProgramSetTime(time);
                GLView.Sprite2DDraw(shards[mirrorIndex][col + 8].handle, 0.0f, 0.0f);
            }
        }
        ShaderProgram.useProgram(ShaderProgram.index);
        GLView.resetCamera();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Additive blending makes the halo brighten what lies under it; normal blending is
        // restored right after.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLView.Sprite2DDraw(swirlState.haloSprite.handle, GLView.screenWidth / 2, GLView.screenHeight / 2);
        TextureManager.setBlendNormal();
        GLView.Sprite2DDraw(this.flameSprite.handle, GLView.screenWidth / 2, 0.0f);
        GLView.Sprite2DDraw(this.glowSprite.handle, GLView.screenWidth / 2, this.flameRadius);
        // The ring's x comes from slideAnim, so it moves between screenWidth and screenWidth plus
        // slideOffset, its own width.
        GLView.Sprite2DDraw(this.ringSprite.handle, this.slideAnim.value, (GLView.screenHeight / 2) - (GLView.screenWidth / 2));
        // Each particle is drawn at its fixed random x and at the y of its falling tween.
        for (int i = 0; i < 30; i++) {
            GLView.Sprite2DDraw(this.sprites[i].handle, this.particleX[i], this.particleAnims[i].value);
        }
        TextureManager.setBlendNormal();
        if (this.showLines) {
            ShaderProgram.useProgram(8);
            GLView.Line2DDraw(this.verticalLine.handle, this.animGroup.getValue(2), 0.0f);
            GLView.Line2DDraw(this.horizontalLine.handle, 0.0f, this.animGroup.getValue(3));
            ShaderProgram.useProgram(ShaderProgram.index);
        }
        if (this.labelSprites != null) {
            float leftMargin = GLView.screenWidth * 0.02f;
            float yPos = this.textBaseY;
            // Labels are laid out from the bottom up, each subtracting its own line height, so the
            // headline at index 0 ends up highest.
            for (int i = this.labelSprites.length - 1; i >= 0; i--) {
                yPos -= this.labelSprites[i].getLineHeight();
                // The shadow pass uses ZERO and ONE_MINUS_SRC_ALPHA, which only darkens what is
                // behind it, offset by textShadowOffset. The normal pass is then drawn on top.
                GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                this.labelSprites[i].draw(leftMargin + this.textShadowOffset, yPos + this.textShadowOffset, 0, 4);
                TextureManager.setBlendNormal();
                this.labelSprites[i].draw(leftMargin, yPos, 0, 4);
            }
        }
        this.playButton.dragTo(0.0f, 0.0f);
        this.closeButton.dragTo(0.0f, 0.0f);
    }

    @Override
    public void onLoad() {
        this.particleAtlas = TextureManager.loadAjpTexture("Promo_E3D/fs");
        this.particleFrames = TextureManager.getAtlas(this.particleAtlas).regionCount;
        this.particlesActive = false;
        initParticles();
        this.textureId = TextureManager.loadAjpTexture("Promo_E3D/es");
        this.flameSprite.setTextureAtlas(this.textureId, 3);
        this.flameSprite.setWidth(GLView.screenWidth);
        // Scale at which the flame spans the full screen width; flameGap uses that height doubled
        // plus 10% to leave room above the band for the headline.
        this.flameMax = this.flameSprite.getScale();
        float flameGap = this.flameSprite.getScaledHeight() * 2.0f * 1.1f;
        this.glowSprite.setTextureAtlas(this.textureId, 2);
        this.flameSprite.setHeight(((GLView.screenHeight / 2) - (GLView.screenWidth / 2)) / 2.2f);
        // The resting flame height is fitted to half the space below the centred square, divided
        // by 2.2, but is capped at the full-width scale.
        this.flameStart = Math.min(this.flameSprite.getScale(), this.flameMax);
        this.flameSprite.setScale(0.0f);
        this.glowSprite.setScale(0.0f);
        // The flame grows from nothing to flameStart over 1600 ms, and the ring's slide-in below
        // is delayed by the same 1600 ms so it follows.
        this.fadeAnim = new TweenAnimation(0.0f, this.flameStart, 1600, 0);
        this.ringSprite.setTextureAtlas(this.textureId, 1);
        this.slideOffset = GLView.screenWidth * 0.25f;
        this.ringSprite.setWidth(this.slideOffset);
        AnimationState slide = new TweenAnimation(GLView.screenWidth + this.slideOffset, GLView.screenWidth, 400, 7);
        slide.setDelay(1600);
        this.slideAnim = slide;
        SwirlController.SwirlState swirlState = this.swirl.swirlState;
        swirlState.altTileAtlas = SwirlController.SwirlState.loadTexture("Promo_E3D/mp");
        swirlState.tileAtlas = SwirlController.SwirlState.loadTexture("Promo_E3D/mf");
        swirlState.attachAtlas(swirlState.tiles, swirlState.tileAtlas);
        swirlState.attachAtlas(swirlState.altTiles, swirlState.altTileAtlas);
        swirlState.haloTexture = TextureManager.loadAjpTexture("Promo_E3D/halo");
        swirlState.haloSprite.setTextureAtlas(swirlState.haloTexture, 0).setColor(-14643201);
        swirlState.haloSprite.setWidth((swirlState.zoomScale * 1.1f * 2.0f * 2048.0f) / 4.712389f);
        swirlState.haloScale = swirlState.haloSprite.getScale();
        swirlState.sparkTexture = TextureManager.loadAjpTexture("Promo_E3D/sp_s");
        swirlState.sparkSprite.setTextureAtlas(swirlState.sparkTexture, 0);
        swirlState.tileSize = swirlState.sparkSprite.getScaledWidth();
        // Links background scrolling to the swirl angle, as traced in draw.
        swirlState.tileStep = swirlState.tileSize / 180.0f;
        // Starts the opening spin; update consumes this on its next call.
        this.swirl.targetState = 0;
        // The horizontal line starts at a random y inside the band and the vertical line at
        // mid-width; both stay still until state 5 turns showLines on.
        float lineY = (GLView.random.nextFloat() * (this.maxY - this.minY)) + this.minY;
        this.animGroup.setConstant(2, GLView.screenWidth / 2);
        this.animGroup.setConstant(3, lineY);
        this.showLines = false;
        // Text must end above this y, which subtracts half the ring's height and the gap below the
        // centred square from textBaseY.
        float textTop = this.textBaseY - ((this.ringSprite.getScaledHeight() / 2.0f) + ((GLView.screenHeight / 2) - (GLView.screenWidth / 2)));
        // promoLines[1] becomes the headline and promoLines[2] onward become bulleted lines;
        // promoLines[0] is not used here.
        this.labelSprites = new TextLayout[StringTable.promoLines.length - 1];
        TextLayout headline = TextLayout.fitToBox(StringTable.promoLines[1], 0, GLView.screenWidth * 0.96f, this.minY - flameGap, 1);
        GLView.MyStringSetColor(headline.nativeHandle, -49152);
        this.labelSprites[0] = headline;
        // The space left under the headline is shared equally among the bullet lines; with a
        // single label this divides by zero, but the loop below then never runs.
        float lineHeight = (textTop - this.labelSprites[0].getLineHeight()) / (this.labelSprites.length - 1);
        float minScale = Float.MAX_VALUE;
        for (int i = 1; i < this.labelSprites.length; i++) {
            StringBuilder bullet = PathUtil.builder("● ");
            this.labelSprites[i] = TextLayout.fitToBox(bullet.append(StringTable.promoLines[i + 1]).toString(), 0, GLView.screenWidth * 0.96f, lineHeight, 1);
            GLView.MyStringSetColor(this.labelSprites[i].nativeHandle, -32768);
            minScale = Math.min(minScale, this.labelSprites[i].scale);
        }
        // All bullets are set to the smallest fitted scale so they render at one text size.
        for (int i = 1; i < this.labelSprites.length; i++) {
            this.labelSprites[i].setScale(minScale);
        }
        this.textShadowOffset = this.labelSprites[this.labelSprites.length - 1].getTotalHeight() * 0.05f;
    }

    @Override
    public void onPause() {
        SoundManager.play(10);
    }

    @Override
    public boolean isInstalled() {
        // Reverses the builder back into the package name and asks whether that package is
        // installed.
        return Units.isPackageInstalled(AppSettings.context, licenseIdBuilder().reverse().toString());
    }

    @Override
    public void onResume() {
        SoundManager.play(1);
        // State 8 shrinks the swirl's scale and halo to zero over 600 ms; no state follows it in
        // the chain in update.
        this.swirl.targetState = 8;
    }

    @Override
    public void onDestroy() {
        // Every atlas loaded in onLoad is freed and its id set to -1.
        TextureManager.freeAtlas(this.particleAtlas);
        this.particleAtlas = -1;
        SwirlController.SwirlState swirlState = this.swirl.swirlState;
        TextureManager.freeAtlas(swirlState.tileAtlas);
        swirlState.tileAtlas = -1;
        TextureManager.freeAtlas(swirlState.altTileAtlas);
        swirlState.altTileAtlas = -1;
        TextureManager.freeAtlas(swirlState.haloTexture);
        swirlState.haloTexture = -1;
        TextureManager.freeAtlas(swirlState.sparkTexture);
        swirlState.sparkTexture = -1;
        TextureManager.freeAtlas(this.textureId);
        this.textureId = -1;
    }

    @Override
    public void update(int dt) {
        SwirlController swirlController = this.swirl;
        int target = swirlController.targetState;
        // A targetState of -1 means no change is pending. Otherwise new tweens start only if the
        // state differs from the last applied one, but the effect switches below run either way.
        if (target != -1) {
            if (target != swirlController.prevState) {
                // Current channel values are read before applyState so each new tween starts where
                // the old one left off, avoiding jumps.
                float time = swirlController.animations.getValue(1);
                float angle = swirlController.animations.getValue(2) % 360.0f;
                float tilt = swirlController.animations.getValue(3);
                float scale = swirlController.animations.getValue(0);
                float halo = swirlController.animations.getValue(4);
                swirlController.applyState();
                int state = swirlController.targetState;
                if (state == 0) {
                    // State 0 spins in from five extra turns (1800 degrees) down to the current
                    // angle while the scale and halo grow from zero.
                    swirlController.animations.setAnimation(2, new TweenAnimation(1800.0f + angle, angle, 1200, 3));
                    swirlController.animations.setAnimation(0, new TweenAnimation(0.0f, swirlController.swirlState.turnScale, 1200, 1));
                    swirlController.animations.setAnimation(4, new TweenAnimation(0.0f, 1.0f, 1200, 1));
                } else if (state == 3) {
                    // State 3 turns almost one full revolution, 360 minus one slot of 11.25
                    // degrees, over 3000 ms.
                    swirlController.animations.setAnimation(2, new TweenAnimation(angle, angle + 360.0f - 11.25f, 3000, 0));
                    swirlController.animations.setAnimation(0, new TweenAnimation(scale, swirlController.swirlState.turnScale, 1200, 1));
                    swirlController.animations.setAnimation(4, new TweenAnimation(halo, 1.0f, 1200, 1));
                } else if (state != 5) {
                    if (state != 6) {
                        if (state == 7) {
                            swirlController.animations.setAnimation(0, new TweenAnimation(scale, swirlController.swirlState.zoomScale * 1.25f, 2400, 1));
                        } else if (state == 8) {
                            // Snaps the angle down to a slot boundary. An angle of 100 gives
                            // slotIndex 24, so restAngle is 8 * 11.25 = 90.
                            float restAngle = (32 - swirlController.slotIndex) * 11.25f;
                            swirlController.animations.setAnimation(1, new TweenAnimation(time, 1.0f, 600, 5));
                            swirlController.animations.setAnimation(2, new TweenAnimation(angle, restAngle, 600, 1));
                            swirlController.animations.setAnimation(3, new TweenAnimation(tilt, 0.0f, 600, 1));
                            swirlController.animations.setAnimation(0, new TweenAnimation(scale, 0.0f, 600, 1));
                            swirlController.animations.setAnimation(4, new TweenAnimation(halo, 0.0f, 600, 1));
                        }
                    } else {
                        float restAngle = (32 - swirlController.slotIndex) * 11.25f;
                        swirlController.animations.setAnimation(1, new TweenAnimation(0.0f, 1.0f, 1200, 5));
                        swirlController.animations.setConstant(2, restAngle);
                        swirlController.animations.setConstant(3, 0.0f);
                        swirlController.animations.setAnimation(0, new TweenAnimation(scale, swirlController.swirlState.turnScale, 1200, 1));
                        swirlController.animations.setAnimation(4, new TweenAnimation(0.0f, 1.0f, 1200, 1));
                    }
                } else {
                    // State 5 winds time down from 1 to 0, settles on restAngle, clears tilt and
                    // halo, and zooms to zoomScale.
                    float restAngle = (32 - swirlController.slotIndex) * 11.25f;
                    swirlController.animations.setAnimation(1, new TweenAnimation(1.0f, 0.0f, 1200, 3));
                    swirlController.animations.setAnimation(2, new TweenAnimation(angle, restAngle, 1200, 1));
                    swirlController.animations.setAnimation(3, new TweenAnimation(tilt, 0.0f, 1200, 1));
                    swirlController.animations.setAnimation(0, new TweenAnimation(scale, swirlController.swirlState.zoomScale, 1200, 1));
                    swirlController.animations.setAnimation(4, new TweenAnimation(halo, 0.0f, 1200, 2));
                }
            }
            int state = swirlController.targetState;
            swirlController.prevState = state;
            // The cast expects the controller's listener to be a SwirlPromoScreen.
            SwirlPromoScreen swirlPromoScreen = (SwirlPromoScreen) swirlController.listener;
            float flameScale = swirlPromoScreen.fadeAnim.value;
            // State 3 goes back to the normal tiles. State 5 switches to the alt tiles, turns the
            // lines and particles on, grows the flame to flameMax and slides the ring out. State 6
            // reverses the lines, particles, flame and ring.
            if (state == 3) {
                swirlPromoScreen.swirl.swirlState.useAltTiles = false;
            } else if (state != 5) {
                if (state == 6) {
                    swirlPromoScreen.showLines = false;
                    swirlPromoScreen.particlesActive = false;
                    AnimationState fade = new TweenAnimation(flameScale, swirlPromoScreen.flameStart, 800, 2);
                    fade.setDelay(800);
                    swirlPromoScreen.fadeAnim = fade;
                    AnimationState slide = new TweenAnimation(GLView.screenWidth + swirlPromoScreen.slideOffset, GLView.screenWidth, 400, 7);
                    slide.setDelay(1200);
                    swirlPromoScreen.slideAnim = slide;
                }
            } else {
                swirlPromoScreen.showLines = true;
                swirlPromoScreen.particlesActive = true;
                swirlPromoScreen.swirl.swirlState.useAltTiles = true;
                swirlPromoScreen.initParticles();
                AnimationState fade = new TweenAnimation(flameScale, swirlPromoScreen.flameMax, 800, 7);
                fade.setDelay(800);
                swirlPromoScreen.fadeAnim = fade;
                swirlPromoScreen.slideAnim = new TweenAnimation(GLView.screenWidth, GLView.screenWidth + swirlPromoScreen.slideOffset, 400, 2);
            }
            // Marks the request as handled, so the block above runs once for each state change.
            swirlController.targetState = -1;
        }
        swirlController.animations.update(dt);
        float halo = swirlController.animations.getValue(4);
        SwirlController.SwirlState swirlState = swirlController.swirlState;
        // The halo scales by the turnScale/zoomScale ratio, weighted by the progress value in
        // animation 4.
        float haloRatio = (swirlState.turnScale * halo) / swirlState.zoomScale;
        swirlState.haloSprite.setScale(swirlState.haloScale * haloRatio);
        // Halo progress of 0 to 1 maps to spark alpha 0 to 128, placed in the top byte of a packed
        // colour whose lower 24 bits stay fixed; halo 0.5 gives 64.
        int alpha = (int) (Math.min(halo, 1.0f) * 128.0f);
        swirlState.sparkSprite.setColor((alpha << 24) | 0xd0d0ff);
        float angle = swirlController.animations.getValue(2) % 360.0f;
        // 360 / 11.25 = 32 slots. For example, an angle of 100 gives 100/11.25 = 8.88, truncated
        // to 8, so slotIndex 24 and subAngle = 10. An angle below 11.25 gives slot 32, which the
        // modulo in draw folds back to 0.
        swirlController.slotIndex = 32 - ((int) (angle / 11.25f));
        float subAngle = angle % 11.25f;
        // Rotates the point (0, radius) by subAngle. At subAngle 0 the camera sits at x = centerX,
        // z = radius, and the zero terms drop out.
        swirlController.posX = (float) ((Math.cos(Math.toRadians(subAngle)) * 0.0d) - (Math.sin(Math.toRadians(subAngle)) * swirlController.swirlState.radius)) + swirlController.swirlState.centerX;
        swirlController.posZ = (float) ((Math.cos(Math.toRadians(subAngle)) * swirlController.swirlState.radius) + (Math.sin(Math.toRadians(subAngle)) * 0.0d));
        swirlController.subAngle = subAngle;
        swirlController.rotationY = swirlController.animations.getValue(3);
        swirlController.scaleValue = swirlController.animations.getValue(0);
        Camera camera = swirlController.camera;
        camera.translate(swirlController.posX, swirlController.posY, swirlController.posZ);
        camera.scale(swirlController.scaleValue);
        camera.rotate(swirlController.rotationY, swirlController.subAngle);
        camera.updateMatrix();
        // Once every channel has finished, the next state is chosen: 0 goes to 3, 3 to 5, 5 to 7,
        // 7 to 6 and 6 back to 3.
        if (swirlController.animations.finished) {
            int state = swirlController.prevState;
            if (state == 0) {
                swirlController.targetState = 3;
            } else if (state != 3) {
                if (state == 5) {
                    swirlController.targetState = 7;
                } else if (state == 6) {
                    swirlController.targetState = 3;
                } else if (state == 7) {
                    swirlController.targetState = 6;
                }
            } else {
                swirlController.targetState = 5;
            }
        }
        // Particles keep advancing even when inactive. While active, any whose tween has ended
        // respawns at once with no delay.
        for (int i = 0; i < 30; i++) {
            AnimationState animationState = this.particleAnims[i];
            animationState.advance(dt);
            if (this.particlesActive && !animationState.active) {
                resetParticle(i, 0);
            }
        }
        float flameScale = this.fadeAnim.advance(dt);
        this.flameSprite.setScale(flameScale);
        // The glow is drawn just above the flame, at 110% of its current height.
        this.flameRadius = this.flameSprite.getScaledHeight() * 1.1f;
        this.glowSprite.setScale(flameScale);
        this.slideAnim.advance(dt);
        // When both line tweens end, new random targets are chosen, with x anywhere across the
        // screen and y inside the band.
        if (this.showLines && this.animGroup.update(dt)) {
            float lineX = this.animGroup.getValue(2);
            float lineY = this.animGroup.getValue(3);
            float targetX = GLView.random.nextFloat() * GLView.screenWidth;
            float targetY = (GLView.random.nextFloat() * (this.maxY - this.minY)) + this.minY;
            float dx = targetX - lineX;
            float dy = targetY - lineY;
            // Duration grows with the squared distance, up to 4000 ms. A move of half the width,
            // with bandHeight at about 0.553 of the width, gives 0.25/1.306 * 4000, or about 766
            // ms; a zero move gives 0 ms.
            int duration = (int) (((dx * dx) + (dy * dy)) / this.maxDistSq * 4000.0f);
            this.animGroup.setAnimation(2, new TweenAnimation(lineX, targetX, duration, 5));
            this.animGroup.setAnimation(3, new TweenAnimation(lineY, targetY, duration, 5));
        }
        this.playButton.updateState(dt);
        this.closeButton.updateState(dt);
    }

    public final void initParticles() {
        // When particles are active, each gets a random delay of 0 to 1499 ms so they fall at
        // staggered times.
        for (int i = 0; i < 30; i++) {
            int type = TYPES[GLView.random.nextInt(TYPES.length)];
            int delay = this.particlesActive ? GLView.random.nextInt(1500) : 0;
            // Each particle falls from spawnY to despawnY over 2000 ms, using an easing type
            // picked from TYPES.
            this.particleAnims[i] = new TweenAnimation(this.spawnY, this.despawnY, 2000, type);
            resetParticle(i, delay);
            if (!this.particlesActive) {
                // When inactive, each tween is run through its full 2000 ms at once, so the
                // particle is parked past despawnY instead of visibly falling.
                this.particleAnims[i].advance(2000);
            }
        }
    }

    public final void resetParticle(int i, int delay) {
        this.particleAnims[i].setDelay(delay);
        this.particleAnims[i].restart();
        // The frame index is drawn from 0 up to, but not including, particleFrames.
        this.sprites[i].setTextureAtlas(this.particleAtlas, GLView.random.nextInt(this.particleFrames)).fitInside(this.particleSize, this.particleSize);
        // A new random x and atlas frame are picked on each respawn, so reused sprites vary.
        this.particleX[i] = GLView.random.nextFloat() * GLView.screenWidth;
    }
}
