/*
 * Draws horizontal rows of a repeating border tile that slide sideways, keeping the sprites, tile
 * metrics and scroll tween in static fields. The constructor fills those fields, so it must run
 * before drawRow.
 */
package app.ui;

import app.anim.AnimationState;
import app.anim.TweenAnimation;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.ui.screen.ClickTarget;

import mobi.tepexob.gamelib.GLView;

public class FrameBorder implements ClickTarget
{
	public static float tileSize;
	public static float tileOffset;
	public static int tileCount;
	public static Sprite leftSprite, rightSprite;
	public static AnimationState scroll;

	public FrameBorder()
	{
		final int tex = TextureManager.loadAjpTexture("Gui/frame_border");
		leftSprite = new Sprite(0, 1);
		leftSprite.setTextureAtlas(tex, 0);
		rightSprite = new Sprite(1, 0);
		rightSprite.setTextureAtlasFlip(tex, 0, true, false);
		leftSprite.setHeight(GLView.screenHeight * 0.04f);
		rightSprite.setHeight(GLView.screenHeight * 0.04f);
		tileSize = leftSprite.getScaledWidth();
		tileOffset = leftSprite.getScaledHeight();
		// One tile beyond what covers the screen keeps the row filled while scroll slides from
		// -tileSize to 0, e.g. width 1080 with tiles 100 gives ceil(10.8) + 1 = 12.
		tileCount = (int)Math.ceil(GLView.screenWidth / tileSize) + 1;
		scroll = new TweenAnimation(-tileSize, 0, 800, true);
	}

	/**
	 * Draws a row of scrolling border tiles; the lower row runs mirrored from the right edge.
	 */
	public final void drawRow(float startY, boolean up)
	{
		float step = tileSize, startX = scroll.value;
		Sprite s = leftSprite;
		if(!up) { step = -step; startX = GLView.screenWidth - startX; s = rightSprite; }
		for(int i = 0; i < tileCount; i++)
		{
			GLView.Sprite2DDraw(s.handle, startX, startY);
			startX += step;
		}
	}
}
