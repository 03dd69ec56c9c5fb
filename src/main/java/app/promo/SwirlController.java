package app.promo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.anim.AnimationGroup;
import app.graphics.atlas.Camera;
import app.graphics.atlas.Shard2DDrawable;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.resources.Units;

import mobi.tepexob.gamelib.GLView;

/**
 * State of the swirl drawn by SwirlPromoScreen: 32 rings of 16 shards around an axis through the
 * screen centre. The screen's update() runs the states (0 intro, 3 turn, 5 and 7 zoom, 6 back,
 * 8 rest); animations slots are 0 scale, 1 shader time, 2 spin angle, 3 tilt, 4 halo.
 */
public class SwirlController {
    public interface SwirlListener {
    }

    public final SwirlListener listener;
    public final AnimationGroup animations;
    public final Camera camera;
    public final SwirlState swirlState;
    // requested state, -1 when none is pending
    public int targetState;
    // state last applied; not 0 at start, so that state 0 is applied once
    public int prevState;
    // ring drawn first, from the spin angle: 32 - angle / 11.25
    public int slotIndex;
    public float posX, posY, posZ;
    public float subAngle;
    public float rotationY;
    public float scaleValue;

    public SwirlController(SwirlListener listener) {
        this.listener = listener;
        this.animations = new AnimationGroup();
        // Reads GLView.baseCamera, and below GLView.screenHeight and GLView.screenWidth, so
        // construct only after the surface size is set.
        this.camera = new Camera(GLView.baseCamera);
        this.swirlState = new SwirlState();
        this.targetState = -1;
        this.prevState = -1;
        this.slotIndex = 0;
        this.posY = GLView.screenHeight / 2.0f;
    }

    /**
     * Entry step of a requested state: slotIndex is brought in line with the current spin angle,
     * so the targets the state computes from it land on the current slot. The running tweens are
     * kept; the caller replaces those the state sets.
     */
    public void applyState() {
        // 11.25 degrees is 360 / 32, one ring per step. An angle of 90 gives 32 - 8 = 24, and an
        // angle of 0 gives 32. Java's % keeps the sign, so a negative angle gives more than 32.
        slotIndex = 32 - ((int) ((animations.getValue(2) % 360.0f) / 11.25f));
    }

    public static class SwirlState {
        public final Shard2DDrawable[][] tiles = new Shard2DDrawable[32][16];
        public final Shard2DDrawable[][] altTiles = new Shard2DDrawable[32][16];
        public boolean useAltTiles;
        public final Sprite sparkSprite;
        public final Sprite haloSprite;
        public float tileSize;
        public float tileStep;
        public float haloScale;
        // camera scale while the swirl turns (halo at full size)
        public float turnScale;
        // camera scale while zoomed in (5); the halo's base width is 1.1 ring diameters at it
        public float zoomScale;
        // ring radius in model units
        public float radius;
        public float centerX;
        /**
         * -1 until a texture id is stored.
         */
        public int tileAtlas = -1;
        public int altTileAtlas = -1;
        public int haloTexture = -1;
        public int sparkTexture = -1;

        public SwirlState() {
            for (int i = 0; i < 32; i++) {
                for (int j = 0; j < 16; j++) {
                    tiles[i][j] = new Shard2DDrawable(0.0f, 0.0f);
                    altTiles[i][j] = new Shard2DDrawable(0.0f, 0.0f);
                }
            }
            useAltTiles = false;
            sparkSprite = new Sprite(0.0f, 0.0f);
            haloSprite = Sprite.create();
            // About 434.6 model units.
            radius = 2048.0f / 4.712389f;
            // The halo spans the screen width at zoomScale.
            zoomScale = GLView.screenWidth / (2.2f * radius);
            // At 480 px wide, zoomScale is 480 / (2.2 * 434.6), about 0.50, and turnScale is about
            // 0.40.
            turnScale = zoomScale * 0.8f;
            centerX = GLView.screenWidth / 2.0f;
        }

        /**
         * Loads the image "name.png" with the polygon regions of "name.at4" (512 four-vertex
         * regions: ring i, shard j is region i * 16 + j).
         */
        public static int loadTexture(String name) {
            // name.png must exist among the assets: readFileOrNull returns null otherwise, and
            // data.length then throws NullPointerException.
            byte[] data = Units.readFileOrNull(name + ".png", 0);
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            return TextureManager.loadBitmapTexture(name, bmp, true, false);
        }

        /**
         * Binds all 32 x 16 shards to one atlas, each to its own region.
         */
        public void attachAtlas(Shard2DDrawable[][] shards, int atlas) {
            for (int i = 0; i < 32; i++) {
                for (int j = 0; j < 16; j++) {
                    // Ring 31, shard 15 gets region 511, the last of 512.
                    shards[i][j].setTextureAtlas(atlas, i * 16 + j);
                }
            }
        }
    }
}
