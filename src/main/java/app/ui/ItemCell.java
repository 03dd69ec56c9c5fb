/*
 * Builds a level-selection cell for one stage: a translucent background, the stage name and
 * several icon variants tinted from the level's colour. draw picks the icon from selected, then
 * active, then zero progress, shifts the whole cell by the node's sequence while in state 20 or
 * 40, and writes the title below the icon. The constructor reads the static texture ids and sizes,
 * so they need values before any cell is built.
 */
package app.ui;

import android.graphics.Color;

import app.board.LevelManager;
import app.font.TextLayout;
import app.graphics.atlas.Sprite;
import app.resources.Units;
import app.ui.screen.TouchNode;

import mobi.tepexob.gamelib.GLView;

public class ItemCell extends TouchNode
{
	public static int iconTex = -1;
	public static int barTex = -1;
	public static float titleBaseY, iconSize, titleOffset;
	public static float textScale;
	public static float barSize;
	public static final Sprite[][] spriteCache = new Sprite[10][10];
	public final Sprite background, icon, selectedIcon, altIcon, frame;
	public final Sprite bar;
	public final TextLayout title;
	public int thumbAtlas;
	public float progress;
	public boolean selected, active;
	public final LevelManager.Stage info;

	public ItemCell(float width, float height, LevelManager.Stage info, StateListener listener)
	{
		super(width, height, true, false, listener);
		this.info = info;
		int color = info.level.color;

		float[] hsv = new float[3];
		// The packed colour is split into its red, green and blue bytes for the HSV conversion;
		// any alpha byte is ignored.
		Color.RGBToHSV((color >> 16) & 0xFF, (color >> 8) & 0xFF, (color >> 0) & 0xFF, hsv);

		int saturation = (int)(hsv[1] * 100);
		int value = (int)(hsv[2] * 100);
		// Brightness is floored at 80 of 100, e.g. a value of 0.5 gives 50, raised to 80, while
		// hue and saturation keep their values.
		if(value < 80) value = 80;
		int argb = Units.hsvToColor((int)hsv[0], saturation, value) | 0xFF000000;

		// Seeding with the level's hash code gives each level the same background hue every time,
		// from 0 to 358; it also resets the sequence for every other user of GLView.random.
		GLView.random.setSeed(info.level.getHashCode());
		int backHue = (int)(GLView.random.nextFloat()*359);

		background = new Sprite(0.0f, 0.0f);
		background.setVertexColors(this.width, this.height, Units.hsvToColor(backHue, 100.0f, 100.0f) | 0x80000000);

		title = new TextLayout(info.level.name, 0, (int)this.width, 1, Units.fontSize(GLView.screenHeight));
		GLView.MyStringSetColor(title.nativeHandle, 0xFFFFFFFF);
		title.setScale(textScale);
		icon = new Sprite(0.5f, 0.5f);
		icon.setTextureAtlasFlip(iconTex, 2, false, false);
		GLView.Sprite2DSetColorOne(icon.handle, argb);
		icon.setHeight(iconSize * 1.1f);
		altIcon = new Sprite(0.5f, 0.6f);
		// Whether the stage index is even or odd picks the mirroring of the alternate icon and which atlas
		// entry the selected icon uses.
		altIcon.setTextureAtlasFlip(iconTex, 3, info.index % 2 == 0, false);
		GLView.Sprite2DSetColorOne(altIcon.handle, argb);
		altIcon.setHeight(iconSize * 0.8f);
		selectedIcon = Sprite.create();
		selectedIcon.setTextureAtlas(iconTex, info.index % 2 != 0 ? 1 : 0);
		GLView.Sprite2DSetColorOne(selectedIcon.handle, argb);
		selectedIcon.setHeight(iconSize * 1.0f);
		frame = new Sprite(0.5f, 0.5f);
		progress = -1;
		thumbAtlas = -1;
		bar = new Sprite(0.25f, 0.5f);
		bar.setTextureAtlas(barTex, 3);
		bar.setHeight(barSize);
	}

	@Override
	public void draw(float x, float y)
	{
		if(state == 20 || state == 40) { x += seqAction.getValue(2); y += seqAction.getValue(3); } // 2,3-th for moving
		float centerX = x + width/2;
		float top = y + titleBaseY;
		float centerY = top + iconSize/2;
		float textY = y + titleOffset;
		if(selected) { GLView.Sprite2DDraw(selectedIcon.handle, centerX, centerY); }
		else if(active) 
		{ 
			GLView.Sprite2DDraw(icon.handle, centerX, centerY);
			GLView.Sprite2DDraw(frame.handle, centerX, centerY);
		}
		else if(progress == 0) { GLView.Sprite2DDraw(altIcon.handle, centerX, centerY); textY -= iconSize * 0.2f; }
		else { GLView.Sprite2DDraw(icon.handle, centerX, centerY); GLView.Sprite2DDraw(frame.handle, centerX, centerY); }
		GLView.MyStringDrawLinesAll(title.nativeHandle, centerX, textY, 3);
	}

	@Override
	public boolean checkRelease(float x, float y) { return true; }
}
