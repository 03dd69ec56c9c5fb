/*
 * Builds a menu button for another game from one row of the static entries table: a coloured
 * background with a darker pressed copy, an animated icon at the left, an install-state ring at
 * the right, a title and item lines shown one at a time. The row's type picks the package key,
 * colours and icon. While visible, onUpdate advances the icon, pulses the ring when the package is
 * not installed, and moves to the next item whenever the reveal sequence ends. draw types the
 * current item out character by character from the reveal value, and setScale resizes the parts
 * during show and hide transitions.
 */
package app.ui;

import android.graphics.Color;

import app.anim.AnimationState;
import app.anim.PlaybackSequence;
import app.anim.TweenAnimation;
import app.font.TextLayout;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.menu.GameScene;
import app.promo.PromoScene;
import app.promo.SwirlPromoScreen;
import app.puzzle.AppSettings;
import app.puzzle.GameConfig;
import app.resources.Units;
import app.ui.lang.GameException;
import app.ui.screen.AnimatedSprite;
import app.ui.screen.TouchNode;

import mobi.tepexob.gamelib.GLView;

public class MenuButton extends TouchNode
{
	public static String[][] entries;
	public static TextLayout hintText;
	public static float baseWidth, baseHeight;
	public static float labelScale, itemScale;
	public int lastAlpha;
	public boolean hintShown;
	public int itemIndex;
	public boolean highlighted;
	public boolean pressed;
	public final int itemCount;
	public final float padding, iconX, innerWidth, buttonX, itemX, itemY, titleX, titleY;
	public final int type;
	public final TextLayout titleText, itemLayouts[];
	public final String title, gameKey;
	public final Sprite iconSprite, altIconSprite;
	public final Sprite background, pressedBackground;
	public final AnimatedSprite icon;
	public float scale;
	public final AnimationState fadeCurve, revealCurve;

	public MenuButton(GameScene scene, int type)
	{
		super(baseWidth, baseHeight, true, false, scene);
		scale = 1;
		// Every entry row needs a type and a title. With no item lines, itemCount is 0 and both
		// draw and the item cycling in onUpdate fail.
		String[] row = entries[type]; // row[0] - button type, row[1] - title, row[2,3,...] - item lines
		this.type = Integer.parseInt(row[0]); actionId = this.type;
		// gameKey is the package name that onShow passes to isPackageInstalled; types other than 0
		// to 3 leave it null.
		switch(this.type)
		{
			case 0: gameKey = SwirlPromoScreen.licenseIdBuilder().reverse().toString(); break;
			case 1: gameKey = PromoScene.appPackageId().reverse().toString(); break;
			case 2: gameKey = new StringBuilder(AppSettings.context.packagePrefix).append("lo").append("go").append("pu").append("zz").append("le").reverse().reverse().toString(); break;
			case 3: gameKey = new StringBuilder(AppSettings.context.packagePrefix).append("lo").append("go").append('n').append("am").append("es").reverse().reverse().toString(); break;
			default: gameKey = null;
		}
		title = row[1];
		// Padding is 5% of the shorter side; a 400 × 100 button gets 5, so innerWidth, the square
		// slot for the ring, is 100 − 10 = 90.
		padding = Math.min(width, height) * 0.05f;
		innerWidth = height - padding*2;
		background = Sprite.create();
		pressedBackground = Sprite.create();
		int color = 0;
		switch(this.type)
		{
			case 0: color = 0x2121DB; break;
			case 1: color = 0xDB5B00; break;
			case 2: color = 0xB3B300; break;
			case 3: color = 0xB3B300; break;
		}
		background.setVertexColors(width, height, color | 0x99000000);
		float[] hsv = Units.colorToHsv(color);
		// The pressed background halves the HSV value of the same colour, e.g. 0xDB5B00 drops from
		// about 0.86 to 0.43; the mask then removes alpha so the same 0x99 alpha is applied.
		hsv[2] /= 2;
		color = Color.HSVToColor(hsv) & 0xFFFFFF;
		pressedBackground.setVertexColors(width, height, color | 0x99000000);
		pressed = false;
		// animated icon of the promoted game
		AnimatedSprite animated = null;
		// Only types 0-3 create an icon; any other type leaves it null, and the line that reads
		// icon.height below then fails.
		switch(this.type)
		{
			case 0: animated = new AnimatedSprite("Promo_E3D/ic", 0, 15, 2000); break;
			case 1: animated = new AnimatedSprite("Promo_CQ/ic", new int[]{0, 0, 0, 0, 0, 0,   1,  2,  3,  3,  3,  2,  1, 0, 0, 0,   4,  5,  6,  6,  6,  5,  4, 0, 0, 0,   7,  8,  9,  9,  9,  8,  7, 0, 0, 0,   10, 11, 12, 12, 12, 11, 10, 0, 0, 0,   13,14,15,15,15,15,15,15,15,14,13, 0, 0, 0}, 7000); break;
			case 2:
			case 3: animated = new AnimatedSprite("Gui/btnsGames", this.type == 2 ? GameConfig.tileRegions[2] : GameConfig.tileRegions[3]); // left/right animation
							float[] angles = new float[]{ 0, 0,   -10, 10, -10, 10,  0, 0};
							int[] angleTimes = new int[]{5000, 100, 200, 200, 200, 100, 0};
							animated.shownFrame.addAnimation(1, new PlaybackSequence(angles, angleTimes, true));
							float[] scales = new float[]{1, 1,   1.1f, 1, 1};
							int[] scaleTimes = new int[]{5000, 400, 400, 0};
							animated.shownFrame.addAnimation(0, new PlaybackSequence(scales, scaleTimes, true));
							break;
		}
		if(animated != null)
		{	// fit icon to height
			// The icon frame is scaled so its height fills the button height minus padding on both
			// sides. Its scale and height fields keep that scale and the scaled height.
			float scale = height;
			scale -= padding * 2;
			scale /= animated.sprites[animated.frameIndex].getHeight();
			animated.scale = scale;
			animated.sprites[animated.frameIndex].setScale(scale);
			animated.sprites[animated.frameIndex].getScaledWidth();
			animated.height = animated.sprites[animated.frameIndex].getScaledHeight();
			if(animated.sprites == null || animated.scale == 0) throw new GameException(8, 1);
			// The icon starts on its hidden frame; onShow and onHide switch it to the showing or
			// hiding frame, whose tweens run from 0 to 1 and from 1 to 0 over 400 ms.
			animated.nextFrame = animated.currentFrame = animated.hiddenFrame;
			// frames animation playback
			animated.showingFrame.addAnimation(0, new TweenAnimation(0,1, 400, 0));
			animated.hidingFrame.addAnimation(0, new TweenAnimation(1,0, 400, 0));
		}
		icon = animated;
		// In the 400 × 100 example the icon is 90 high, so its centre sits at 5 + 45 = 50.
		iconX = padding + icon.height/2;
		// icon ringed and not ringed images
		final int tex = TextureManager.loadAjpTexture("Gui/btns_old");
		iconSprite = Sprite.create();
		iconSprite.setTextureAtlas(tex, 2);
		altIconSprite = Sprite.create();
		altIconSprite.setTextureAtlas(tex, 5);
		iconSprite.fitInside(innerWidth, innerWidth);
		altIconSprite.fitInside(innerWidth, innerWidth);
		// Centre of the ring slot at the right edge: 400 − 5 − 45 = 350.
		buttonX = width - padding - innerWidth/2;
		// Alpha holds at 255, dips to 64 over 250 ms, and rises back over 250 ms, repeating;
		// onUpdate uses it to pulse the ring while the game is not installed.
		fadeCurve = new PlaybackSequence(new float[]{255,255, 64,255}, new int[]{0, 250,250}, true);
		
		// Text gets what is left after padding, the icon slot, padding, the ring slot and padding:
		// 400 − 5 − 90 − 5 − 90 − 5 = 205.
		float textWidth = width - padding - innerWidth - padding - innerWidth - padding;
		// The title takes 45% of the inner height less one padding, (90 − 5) × 0.45 = 38.25, and
		// the item lines get the remaining 90 − 38.25 = 51.75.
		final float titleHeight = (innerWidth - padding) * 0.45f;
		titleText = TextLayout.fitToBox(title, 0, textWidth, titleHeight, 1);
		// decide title and text color
		int argb = 0;
		switch(this.type)
		{
			case 0: argb = 0xFFFFFF; break;
			case 1: argb = 0xFFFFFF; break;
			case 2: argb = 0xFFFFFF; break;
			case 3: argb = 0xFFFFFF; break;
		}
		argb |= 0xFF000000;
		GLView.MyStringSetColor(titleText.nativeHandle, argb);
		titleText.setScale(labelScale);
		// Places the first line's midpoint half its width beyond innerWidth plus two paddings, 100
		// in the example, so the title begins there.
		titleX = titleText.getLineWidth(0)/2 + (innerWidth + padding + padding);
		titleY = padding + titleHeight/2;

		float itemsHeight = innerWidth - titleHeight;
		// Items are all strings after the type and title, so a row of five strings yields three
		// item lines.
		itemCount = row.length - 2;
		itemLayouts = new TextLayout[itemCount];
		// decide item color
		argb = 0;
		switch(this.type)
		{
			case 0: argb = 0xFFFF00; break;
			case 1: argb = 0x00FF80; break;
			case 2: argb = 0x0000A0; break;
			case 3: argb = 0x0000A0; break;
		}
		argb |= 0xFF000000;
		StringBuilder temp = new StringBuilder(); temp.append('●'); temp.append(' ');
		for(int i = 0; i < itemLayouts.length; i++)
		{
			// The builder keeps the bullet and space as its first two characters; cutting back to
			// length 2 drops the previous item before the next is appended.
			temp.setLength(2);
			String current = temp.append(row[i + 2]).toString();
			itemLayouts[i] = TextLayout.fitToBox(current, 0, textWidth, itemsHeight, 2);
			GLView.MyStringSetColor(itemLayouts[i].nativeHandle, argb);
			itemLayouts[i].setScale(itemScale);
		}
		itemX = innerWidth + padding + padding;
		itemY = height - padding - itemsHeight/2;
		// 1000 + 2500 + 1000
		revealCurve = new PlaybackSequence(new float[]{0,1, 1,0}, new int[]{1000,2500,1000}, false);
		// The first reveal starts after 1000 to 1999 ms, chosen at random, so buttons built
		// together begin at different times.
		revealCurve.setDelay(1000 + GLView.random.nextInt(1000));
		hintShown = false;
	}

	@Override
	public void draw(float x, float y)
	{
		// draw back based on type
		float centerX = width * scale / 2 + x;
		float centerY = height * scale / 2 + y;
		if(pressed) GLView.Sprite2DDraw(pressedBackground.handle, centerX, centerY);
		else GLView.Sprite2DDraw(background.handle, centerX, centerY);
		// draw image depending if pressed or not
		icon.draw(x + iconX*scale, centerY);
		if(highlighted) GLView.Sprite2DDraw(altIconSprite.handle,     x + buttonX*scale, centerY);
		else            GLView.Sprite2DDraw(iconSprite.handle, x + buttonX*scale, centerY);
		// draw title
		GLView.MyStringDrawLinesAll(titleText.nativeHandle, x + titleX*scale, y + titleY*scale, 3);
		// draw item
		float reveal = revealCurve.value;
		final TextLayout layout = itemLayouts[itemIndex];
		float bx = x + itemX*scale;
		float by = y + itemY*scale;
		// The reveal value rises from 0 to 1 over 1000 ms, holds for 2500 and falls back; at 1 the
		// whole item is drawn at once.
		if(reveal >= 1)
		{
			GLView.MyStringDrawLinesAll(layout.nativeHandle, bx, by, 6);
		}
		// determine last character (of count)
		int lastChar = Math.round(layout.charCount * reveal);
		// find line where and symbol to paint
		if(lastChar > 0 && reveal < 1)
		{
			float stepY = layout.getLineHeight();
			float posY = by - layout.getTotalHeight()/2;
			int count = 0;
			for(int i = 0; i < layout.lineCount; i++)
			{
				if(count + layout.lines[i].length > lastChar)
				{
					GLView.MyStringDrawLineNChars(layout.nativeHandle, bx, posY, i, 6, lastChar - count);
					break;
				}
				GLView.MyStringDrawLine(layout.nativeHandle, bx, posY, i, 6);
				count += layout.lines[i].length;
				posY += stepY;
			}
		}
		if(hintShown) GLView.MyStringDrawLinesAll(hintText.nativeHandle, x + (width - padding/2)*scale, y + padding/2*scale, 24);
	}

	@Override
	public void onShow()
	{
		icon.setNextFrame(icon.showingFrame);
		// An installed package shows the alternate ring and skips the alpha pulse in onUpdate.
		highlighted = Units.isPackageInstalled(AppSettings.context, gameKey);
		if(highlighted == false)
		{
			fadeCurve.restart();
			// Reads the restarted sequence's current value without moving it, so onUpdate
			// recolours only once the alpha actually changes.
			lastAlpha = (int)fadeCurve.advance(0);
		}
		revealCurve.restart();
	}

	@Override
	public void onHide()
	{
		icon.setNextFrame(icon.hidingFrame);
	}

	@Override
	public boolean isHit(float clickX, float clickY)
	{
		// Every touch passed here counts as a hit and shows the pressed background until release,
		// or until onUpdate sees another node pressed.
		setPressed(true);
		return true;
	}
	@Override
	public boolean checkRelease(float x, float y)
	{
		setPressed(false);
		return true;
	}
	public final void setPressed(boolean value)
	{
		if(pressed == value) return;
		pressed = value;
	}

	public final void setScale(float newScale)
	{
		// Skips all resizing when the scale is unchanged; the animated icon keeps the size set in
		// the constructor, and only its position scales in draw.
		if(scale == newScale) return;
		scale = newScale;
		background.setScale(scale);
		pressedBackground.setScale(scale);
		// fit icon to width
		altIconSprite.setHeight(scale * innerWidth);
		iconSprite.setHeight(scale * innerWidth);
		titleText.setScale(scale * labelScale);
		for(int i = 0; i < itemCount; i++) itemLayouts[i].setScale(scale * itemScale);
	}

	@Override
	public void onShowing(int delta, boolean finished)
	{
		icon.advance(delta);
		// Channel 0 of the node's sequence drives the scale; when showing finishes, the first item
		// is chosen again and its reveal restarts.
		setScale(seqAction.getValue(0));
		if(finished)
		{
			itemIndex = 0;
			revealCurve.restart();
		}
	}

	@Override
	public void onHiding(int delta, boolean finished)
	{
		icon.advance(delta);
		setScale(seqAction.getValue(0));
	}

	@Override
	public void onUpdate(int delta)
	{
		// Clears the pressed look once another node holds the touch.
		if(pressedNode != this) setPressed(false);
		icon.advance(delta);
		// fade the icon while the game is not installed
		if(highlighted == false)
		{
			int alpha = (int) fadeCurve.advance(delta);
			if(lastAlpha != alpha)
			{
				lastAlpha = alpha;
				// Recolours only when the integer alpha changes, keeping the RGB part white.
				iconSprite.setColor((alpha << 24) | 0xFFFFFF);
			}
		}
		// switch to the next item line when the reveal animation ends
		revealCurve.advance(delta);
		if(revealCurve.active == false)
		{
			// Wraps to the first item after the last, so with three items the index runs 0, 1, 2,
			// 0.
			itemIndex = (itemIndex + 1) % itemCount;
			revealCurve.restart();
		}
	}
}
