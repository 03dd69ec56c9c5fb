package app.board;

import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;

/**
 * Geometry and mask/border textures of one mosaic style.
 */
public class LevelConfig {

    /**
     * Indexed [level][0 = cell width, 1 = cell height].
     */
    public static final float[][] LEVEL_TABLE = new float[][] {
        { 172.0F, 41.4F },
        { 7500.0F, 1000.0F },
        { 7032.0F, 1234.0F },
        { 6539.7603F, 1234.0F }
    };

    public final int level;
    public final float cellWidth;
    public final float cellHeight;
    // 2 * cellHeight + cellWidth.
    public final float totalWidth;
    // cellWidth / totalWidth.
    public final float ratio;
    // 1 / ratio.
    public final float inverseRatio;
    // cellHeight / cellWidth.
    public final float aspect;
    public final int maskTexture;
    public final int borderTexture;
    // frames[n][*] show frame n of the mask atlas; four sprites each.
    public final Sprite[][] frames;

    public LevelConfig(int level) {
        this.level = level;
        // level must lie in 0..3, the rows of LEVEL_TABLE; any other value throws
        // ArrayIndexOutOfBoundsException.
        this.cellWidth  = LEVEL_TABLE[level][0];
        this.cellHeight = LEVEL_TABLE[level][1];
        this.totalWidth  = 2.0f * this.cellHeight + this.cellWidth;
        this.ratio       = this.cellWidth / this.totalWidth;
        this.inverseRatio = 1.0f / this.ratio;
        this.aspect       = this.cellHeight / this.cellWidth;

        this.maskTexture = TextureManager.loadPngTexture(
            "Content/b_m/mask" + level);
        this.borderTexture = TextureManager.loadPngTexture(
            "Content/b_m/border" + level);

        this.frames = new Sprite[3][4];
        // Each of the three mask frames gets four separate sprites, all vertically flipped and
        // anchored at their bottom center (0.5, 0).
        for (int row = 0; row < 4; row++) {
            this.frames[0][row] = new Sprite(0.5f, 0.0f);
            this.frames[0][row].setTextureAtlasFlip(this.maskTexture, 0, false, true);

            this.frames[1][row] = new Sprite(0.5f, 0.0f);
            this.frames[1][row].setTextureAtlasFlip(this.maskTexture, 1, false, true);

            this.frames[2][row] = new Sprite(0.5f, 0.0f);
            this.frames[2][row].setTextureAtlasFlip(this.maskTexture, 2, false, true);
        }
    }

    /**
     * Creates a sprite showing the given frame of the border atlas.
     */
    public Sprite createBorder(int frame) {
        // Border sprites are anchored at top center (0.5, 1.0) and not flipped, unlike the mask
        // frames.
        Sprite sp = new Sprite(0.5f, 1.0f);
        sp.setTextureAtlas(this.borderTexture, frame);
        return sp;
    }
}
