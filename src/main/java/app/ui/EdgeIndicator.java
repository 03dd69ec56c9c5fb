package app.ui;

import android.graphics.PointF;

import app.anim.AnimationGroup;
import app.anim.PlaybackSequence;
import app.anim.TweenAnimation;
import app.font.TextLayout;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.puzzle.StringTable;

import mobi.tepexob.gamelib.GLView;

/**
 * Keeps per-side data for a square board of count tiles. Sides 0 and 1 run along the vertical and
 * sides 2 and 3 along the horizontal, so every array here is indexed 0..sideCount-1 in that order.
 */
public class EdgeIndicator {
    public final int sideCount = 4; //количество сторон
    public final float[] angles;    //Углы повоорота спрайтов для каждой стороны
    public final float[] offsets;   //Смещения спрайтов для каждой стороны
    public final PointF[] corners;  //Сдвиг углового индикатора для каждой стороны
    public final boolean[] vertical; //Признак типа стороны - вдоль вертикали или горизонтали
    public final TextLayout leftLabel, rightLabel;
    public final AnimationGroup effects;
    public final Sprite checkSprite;
    public final float centerX, centerY;
    public boolean active;

    public EdgeIndicator(float tile, float offsetX, float offsetY, int count, int duration) {
        int textureId = TextureManager.loadAjpTexture("Gui/din_check");
        checkSprite = Sprite.create();
        checkSprite.setTextureAtlas(textureId, 0);
        checkSprite.setHeight(tile);
        float circleSize = checkSprite.getScaledWidth();
        angles = new float[sideCount];
        offsets = new float[sideCount];
        corners = new PointF[sideCount];
        vertical = new boolean[sideCount];

        angles[0] = 180;
        offsets[0] = tile * 0.5f + offsetY;
        // The corner shift starts half a circle outside the screen on one end and ends half a
        // circle past the width, so the indicator enters and leaves fully off screen.
        corners[0]= new PointF(-0.5f * circleSize, GLView.screenWidth + 0.5f * circleSize);
        vertical[0] = true;

        angles[1] = 0;
        // Centre of the last tile. With count 8 and tile 50 this gives 375 plus offsetY, against
        // 25 plus offsetY for the first tile.
        offsets[1] = tile * (count - 0.5f) + offsetY;
        corners[1]= new PointF(GLView.screenWidth + 0.5f * circleSize, -0.5f * circleSize);
        vertical[1] = true;

        angles[2] = 270;
        offsets[2] = tile * 0.5f + offsetX;
        corners[2]= new PointF(-0.5f * circleSize, GLView.screenHeight + 0.5f * circleSize);
        vertical[2] = false;

        angles[3] = 90;
        offsets[3] = tile * (count - 0.5f) + offsetX;
        corners[3]= new PointF(GLView.screenHeight + 0.5f * circleSize, -0.5f * circleSize);
        vertical[3] = false;

        centerX = offsetX + 0.5f * tile * count;
        centerY = offsetY + 0.5f * tile * count;

        // Both labels get the same box, 80% of the board length, so their scale matches. The
        // animation below reads only leftLabel.scale.
        leftLabel = TextLayout.fitToBox(StringTable.indicatorText, 0, count * 0.8f * tile, GLView.screenHeight, 1);
        rightLabel = TextLayout.fitToBox(StringTable.indicatorText, 0, count * 0.8f * tile, GLView.screenHeight, 1);
        float scale = leftLabel.scale;

        AnimationGroup animations = new AnimationGroup();
        animations.setAnimation(2, new TweenAnimation(0, 1, duration, false));
        // Channel 0 grows to the label's fitted scale over duration, then holds for 5*duration. The
        // label is never drawn larger than its fitted box.
        animations.setAnimation(0, new PlaybackSequence(new float[]{0.0f, scale, scale}, new int[]{duration, 5 * duration}, new int[]{4, 0}, false));
        // Alpha holds at 255 and then falls to 0 over the same 5*duration hold, so the text fades
        // while it is at full size.
        animations.setAnimation(4, new PlaybackSequence(new float[]{255, 255, 0}, new int[]{duration, 5 * duration}, false));
        effects = animations;
        active = false;
    }
}
