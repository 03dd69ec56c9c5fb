package app.ui.screen;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.anim.AnimationGroup;
import app.anim.AnimationState;
import app.anim.TweenAnimation;
import app.font.TextLayout;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.resources.Units;
import app.ui.lang.GameException;
import mobi.tepexob.gamelib.GLView;

// toggle with click/track states, color fades and optional icon and a label
public class ToggleButton extends TouchNode {
	// constructors ///////////////////////////////////////////////////////////////////////////////
	
	public static ToggleButton createLabeled(StateListener trigger, float width, float height, float border) {
		return new ToggleButton(trigger, width, height, border, IK_ICON, false, 0.0f);
	}
	
	public static ToggleButton createPlain(StateListener trigger, float width, float height, float border) {
		return new ToggleButton(trigger, width, height, border, IK_TEXT, false, 0.0f);
	}
	
	public static ToggleButton createOriented(StateListener trigger, float width, float height, float border, boolean reversed) {
		return new ToggleButton(trigger, width, height, border, IK_TEXT | IK_ICON, reversed, 0.0f);
	}
	
	// split ratio is only allowed (and required to lie within 0.1 .. 0.9) for split layouts
	public ToggleButton(StateListener trigger, float width, float height, float border, int type, boolean reversed, float splitRatio) {
		super(width, height, true, false, trigger);
		
		inset = Units.unitsToPixels(border);
		
		flags = type;
		this.reversed = reversed;
		
		// Split layouts need a ratio strictly between 0.1 and 0.9, so both halves keep at least a
		// tenth of the height; the bounds are exclusive, so exactly 0.1 or 0.9 also throws.
		// Non-split layouts ignore the ratio.
		if(0 != (flags & IK_SPLIT) && (splitRatio <= 0.1f || splitRatio >= 0.9f))
			throw new GameException(12, 0);
		this.splitRatio         = splitRatio;
		
		// Runs while alphaOn and alphaOff are still 0, so both fades go from 0 to 0 until
		// setColors builds them again.
		initAnimations();
	}
	
	
	// smallest fitted font height among the given texts for one part of the button
	public static float minFontHeight(ToggleButton button, String[] texts, int font, int part) {
		// Every text is fitted to the same area, so the result is a shared height that fits the
		// longest text; with an empty array it stays Float.MAX_VALUE.
		RectF area = button.computeBounds(part);
		float min = Float.MAX_VALUE;
		for(int idx = 0; idx < texts.length; ++idx) {
			float h = TextLayout.fitToBox(texts[idx], font, area.width(), area.height(), button.textFlags).getFontHeight();
			if(min > h)
				min = h;
		}
		return min;
	}
	
	
	// public api /////////////////////////////////////////////////////////////////////////////////
	
	// sets default image and active colors
	public ToggleButton setSpriteDefault(int resID, int normal, int active) {
		setSpriteAndColors(resID, normal, active, 0xFF, 0x80);
		return this;
	}
	
	
	// sets image and colors for background transitions
	public ToggleButton setSpriteAndColors(int resID, int normal, int active, int alphaActive, int alphaInactive) {
		backSprite = Sprite.create();
		// The nine-patch is sized to the button's truncated pixel size, and the insets it returns
		// feed computeBounds when usePadding is set.
		padding = backSprite.loadNinePatch(resID, (int) width, (int) height);
		setColors(normal & 0xFFFFFF, active, alphaActive, alphaInactive);
		return this;
	}
	
	
	// uses a plain colored rectangle as background and sets colors
	public ToggleButton setColoredSprite(int normal, int active, int alphaActive, int alphaInactive) {
		Sprite temp = Sprite.create();
		normal &= 0xFFFFFF;
		// The alpha goes into the top byte after the RGB is masked, e.g. 0x336699 with alpha 0x80
		// gives 0x80336699.
		temp.setVertexColors(width, height, normal + (alphaActive << 24));
		backSprite = temp;
		setColors(normal, active, alphaActive, alphaInactive);
		return this;
	}
	
	
	// sets icon from named texture with white tint
	public ToggleButton setIcon(String resName, int animOrTile) {
		return setIcon(resName, animOrTile, 0xFFFFFF);
	}
	
	
	// sets icon from named texture; centered without text, otherwise placed on the left or right side
	public ToggleButton setIcon(String resName, int animOrTile, int color) {
		// Without the text flag the icon gets the full inner width and is centered; with text it
		// gets a square of the shorter side and sits opposite the text side.
		if(0 == (flags & IK_TEXT))
			setIconLayout(resName, animOrTile, color, width - inset * 2.0f, ALIGN_CENTER);
		else setIconLayout(resName, animOrTile, color, Math.min(width, height) - inset * 2.0f, reversed ? ALIGN_LEFT : ALIGN_RIGHT);
		return this;
	}
	
	
	// sets sprite for use in this button, prepares animations
	public ToggleButton setSpriteOnly(int resID) {
		setSpriteAndColors(resID, 0xFFFFFF, 0xCCCCCC, 0xFF, 0x80);
		return this;
	}
	
	
	// loads icon tile from named texture, fits it and places it by alignment
	public ToggleButton setIconLayout(String resName, int animOrTile, int color, float extentX, int align) {
		// Icons are only allowed on layouts that reserve icon room, so this throws for plain text
		// buttons.
		if(0 == (flags & IK_ICON))
			throw new GameException(12, 11);
		
		if(null == resName || -1 == animOrTile)
			throw new GameException(12, 12);
		
		int resID = useNameLookup
				? TextureManager.loadAjpTexture(resName)
				: TextureManager.loadPngTexture(resName);
		
		if(resID == -1)
			throw new GameException(12, 13);
		
		ToggleIndicator ind = new ToggleIndicator(resID, animOrTile);
		indicator = ind;
		// The icon is fitted into the inner box and that scale is kept as the base, so later
		// setScale calls multiply it instead of replacing it.
		float extentY = height - inset * 2.0f;
		ind.mainSprite.fitInside(extentX, extentY);
		ind.baseScale = ind.mainSprite.getScale();
		
		float offx = 0.0f, iconWidth = ind.mainSprite.getScaledWidth();
		ind.tint = color;
		// The tint is applied with 0x1000000 subtracted, so the alpha byte wraps to 0xFF when the
		// color has no alpha byte, e.g. 0xFFFFFF becomes 0xFFFFFFFF.
		ind.mainSprite.setColor(color - 0x1000000);
		switch(align) {
		case ALIGN_LEFT:
			offx = inset + iconWidth * 0.5f;
			break;
		case ALIGN_RIGHT:
			offx = -inset - iconWidth * 0.5f + width;
			break;
		case ALIGN_CENTER:
			offx = width * 0.5f;
			break;
		default:
		}
		// The offset is stored relative to the center because drawing adds it to the center
		// position, scaled with the button.
		indicatorOffset = offx - width * 0.5f;
		
		return this;
	}
	
	
	// sets text with font, height, alignment and colors; alternative color equals the enabled one
	public ToggleButton setLabelStyled(String text, int font, float textHeight, int align, int enabledColor, int disabledColor) {
		return setLabelFull(text, font, textHeight, align, enabledColor, disabledColor, enabledColor);
	}
	
	
	// sets text with font, height, alignment and colors for enabled, disabled and alternative state
	public ToggleButton setLabelFull(String text, int font, float textHeight, int align, int enabledColor, int disabledColor, int altColor) {
		if(0 == (flags & IK_TEXT))
			throw new GameException(12, 8);
		
		fontId = font;
		this.enabledColor = enabledColor;
		this.disabledColor = disabledColor;
		enabledAltColor = altColor;
		
		// layout text
		bounds = computeBounds(0);
		label = TextLayout.fitToBox(text, font, bounds.width(), bounds.height(), textFlags);
		
		// set font scale
		if(textHeight > 0.0f) {
			textHeight = Units.unitsToPixels(Units.pixelsToUnits(textHeight));
			// The target height is divided by the font's unscaled height to get the scale factor;
			// a non-positive textHeight keeps the fitted scale.
			float fontScale = textHeight / GLView.MyFontGetHeight(label.font.nativeHandle, 1.0f);
			label.setScale(fontScale);
		}
		// Kept as the base so setScale and setText can apply the button scale on top of it.
		layoutScale = label.scale;
		
		label.getFontHeight();
		updateLabelColor(enabled);
		
		// The line's widest width is used, so left and right alignment keep the whole block inside
		// the bounds.
		float w = GLView.MyStringGetWidthMax(label.nativeHandle);
		float x = bounds.left + w / 2;
		if(0 != (align & ALIGN_CENTER))
			x = bounds.centerX();
		else if(0 != (align & ALIGN_RIGHT))
			x = bounds.right - w / 2;
		
		textPosition = new PointF(x, bounds.centerY());
		
		return this;
	}
	
	
	// sets colors for transitions
	public ToggleButton setColors(int normal, int active, int alphaActive, int alphaInactive) {
		// Alphas are checked before any state changes, so a bad value leaves the button as it was.
		if(alphaActive < 0 || alphaActive > 0xFF)
			throw new GameException(12, 3, "val= " + alphaActive);
		if(alphaInactive < 0 || alphaInactive > 0xFF)
			throw new GameException(12, 4, "val= " + alphaInactive);
		// A background must already exist because applyColor writes to it with no null check.
		if(null == backSprite)
			throw new GameException(12, 5);
		
		color = normal & 0xFFFFFF;
		activeColor = active;
		alphaOn = alphaActive & 0xFF;
		alphaOff = alphaInactive & 0xFF;
		
		// init animations
		initAnimations();
		
		// update visual
		applyColor(alphaOn, pressed ? activeColor : color);
		
		return this;
	}
	
	// allows to disable or enable button
	public ToggleButton setEnabled(boolean newState) {
		if(enabled != newState) {
			enabled = newState;
			if(enabled)
				applyColor(alphaOn, currentColor);
			else applyColor(alphaOff, currentColor);
			
			updateLabelColor(enabled);
		}
		return this;
	}
	
	// set new text for currently defined button
	public ToggleButton setText(String text) {
		if(null == label)
			throw new GameException(12, 1);
		
		// The text is laid out in the bounds computed by setLabelFull, so setLabelFull must run
		// first; the label check above ensures that.
		label = new TextLayout(text, fontId, (int) bounds.width(), 1, bounds.height());
		
		label.setScale(layoutScale * scale);
		updateLabelColor(enabled);
		return this;
	}
	
	
	// backend implementation of Node ////////////////////////////////////////////////////////////
	
	@Override
	public void onShow() {
		
	}
	
	@Override
	public void onShowing(int delta, boolean finished) {
		// Scale is reset both when showing and when hiding.
		setScale(seqAction.getValue(0));
	}
	
	@Override
	public void onHide() {
		
	}
	
	@Override
	public void onHiding(int delta, boolean finished) {
		if(finished) {
			applyColor(alphaOn, currentColor);
		}
		setScale(seqAction.getValue(0));
	}
	
	@Override
	public void onTick(int delta) {
		// Releases this button once another node holds the press.
		if(pressedNode != this) {
			setPressed(false);
		}
	}
	
	@Override
	public void onUpdate(int delta) {
		if(null != trackAnim && null != indicator) {
			// Advancing by 0 reads the current value, so the alpha is only pushed when the integer
			// value changes.
			int oldAlpha = (int) trackAnim.advance(0);
			int newAlpha = (int) trackAnim.advance(delta);
			if(oldAlpha != newAlpha) {
				indicator.setAlpha(newAlpha);
			}
		}
	}
	
	@Override
	public void onOther(int delta) {
		switch(state) {
		case 51:
			if(null == seqAction) {
				seqAction = fadeOutAnim;
				updateLabelColor(false);
			}
			if(seqAction.update(delta))
				nextState = 50;
			applyColor((int) seqAction.getValue(4), currentColor);
			break;
		
		case 52:
			if(null == seqAction) {
				seqAction = fadeInAnim;
				updateLabelColor(true);
			}
			if(seqAction.update(delta))
				nextState = 50;
			applyColor((int) seqAction.getValue(4), currentColor);
			break;
		
		default:
		}
	}
	
	// backend code ///////////////////////////////////////////////////////////////////////////////
	
	public final void updateLabelColor(boolean newState) {
		// While trackAnim drives the icon alpha, enable changes leave the icon alone.
		if(null != indicator && null == trackAnim) {
			indicator.setAlpha(newState ? activeAlpha : inactiveAlpha);
		}
		int outColor = newState
				? useAltColor
						? enabledAltColor
						: enabledColor
				: disabledColor;
		if(null != label) {
			GLView.MyStringSetColor(label.nativeHandle, outColor);
		}
	}
	
	
	// shared code shortcut to test release in both modes
	public final void setPressed(boolean v) {
		// A disabled button can never become pressed.
		if(!enabled)
			v = false;
		
		if(pressed == v)
			return;
		
		pressed = v;
		// Keeps the current alpha and only swaps between normal and active color.
		applyColor(currentAlpha, pressed ? activeColor : color);
	}
	
	
	// applies scale factor to subnodes
	public final void setScale(float newScale) {
		// Calling again with the same scale is a no-op, and the icon is skipped when its own scale
		// already matches.
		if(scale == newScale)
			return;
		
		scale = newScale;
		if(null != indicator) {
			ToggleIndicator ind = (ToggleIndicator) indicator;
			if(ind.scale != newScale) {
				ind.scale = newScale;
				ind.mainSprite.setScale(ind.baseScale * newScale);
				if(ind.hasAlt && null != ind.altSprite) {
					ind.altSprite.setScale(ind.baseScale * newScale);
				}
			}
		}
		if(null != label) {
			label.setScale(layoutScale * scale);
		}
		if(null != backSprite) {
			backSprite.setScale(scale);
		}
	}
	
	// sets auto-release state for button icons
	public ToggleButton setAutoRelease(boolean v) {
		if(null != indicator) {
			ToggleIndicator ind = (ToggleIndicator) indicator;
			if(!ind.hasAlt)
				return this;
			
			ind.showMain = v;
		}
		return this;
	}
	
	// applies color to sprite
	public final void applyColor(int alpha, int col) {
		if(currentAlpha != alpha || currentColor != col) {
			currentAlpha = alpha;
			currentColor = col;
			// Builds ARGB from the stored alpha and the lower 24 bits of the color; this needs
			// backSprite to be set.
			backSprite.setColor((currentAlpha << 24) + (currentColor & 0xFFFFFF));
		}
	}
	
	// initializes transition animations
	private void initAnimations() {
		AnimationGroup fadeOut = new AnimationGroup();
		fadeOut.setAnimation(4, new TweenAnimation(alphaOn, alphaOff, 400, 0));
		fadeOutAnim = fadeOut;
		
		AnimationGroup fadeIn = new AnimationGroup();
		fadeIn.setAnimation(4, new TweenAnimation(alphaOff, alphaOn, 400, 0));
		fadeInAnim = fadeIn;
	}
	
	
	@Override
	public void draw(float px, float py) {
		// align around center
		px += width * 0.5f;
		py += height * 0.5f;
		
		switch(state) {
		// States 20 and 40 add extra offsets to the draw position.
		case 20:
			px += seqAction.getValue(2);
			py += seqAction.getValue(3);
			break;
		case 40:
			px += seqAction.getValue(2);
			py += seqAction.getValue(3);
			break;
		default:
			break;
		}
		
		if(null != backSprite) {
			GLView.Sprite2DDraw(backSprite.handle, px, py);
		}
		
		if(null != indicator) {
			float dx = px + indicatorOffset * scale;
			ToggleIndicator ind = (ToggleIndicator) indicator;
			if(ind.hasAlt) {
				if(ind.showMain) {
					GLView.Sprite2DDraw(ind.mainSprite.handle, dx, py);
				} else {
					GLView.Sprite2DDraw(ind.altSprite.handle, dx, py);
				}
			} else {
				GLView.Sprite2DDraw(ind.mainSprite.handle, dx, py);
			}
		}
		
		if(null != label) {
			// The text position is relative to the center, so it scales with the button.
			GLView.MyStringDrawLinesAll(label.nativeHandle, textPosition.x * scale + px, textPosition.y * scale + py, 3);
		}
	}
	
	
	// implementation of scaled clickable TouchNode ///////////////////////////////////////////////
	
	@Override
	public boolean isHit(float px, float py) {
		// Any touch counts as a hit regardless of position, and it presses the button if it is
		// enabled.
		setPressed(true);
		return true;
	}
	
	@Override
	public boolean checkRelease(float px, float py) {
		if(enabled) {
			if(null != indicator) {
				ToggleIndicator ind = (ToggleIndicator) indicator;
				if(ind.hasAlt) {
					ind.showMain = !ind.showMain;
				}
			}
			setPressed(false);
			return true;
		}
		// A disabled button does not consume the release.
		return false;
	}
	
	// area available for text, relative to the button center; part selects the split half (0 or 1)
	public RectF computeBounds(int part) {
		float left = inset;
		float w = width - left * 2.0f;
		// Nine-patch padding replaces the uniform horizontal inset only when usePadding is on and
		// padding exists.
		if(usePadding && null != padding) {
			left = padding.left;
			w = width - left - Math.abs(padding.right);
		}
		
		boolean hasIcon = 0 != (flags & IK_ICON);
		boolean hasOppositeIcon = 0 != (flags & IK_ICON_OPPOSITE);
		float h = height - inset * 2.0f;
		// square icon areas take their room from the width
		if(hasIcon && hasOppositeIcon) {
			// Each icon takes a square of the inner height plus one inset, e.g. height 40 and
			// inset 5 take 35 from each side.
			w -= (inset + h) * 2.0f;
			left += inset + h;
		} else if(hasIcon || hasOppositeIcon) {
			w -= h + inset;
			// With one icon, the text moves right only when the button is reversed; otherwise the
			// icon is on the right.
			if(reversed)
				left += inset + h;
		}
		
		float top = inset;
		if(usePadding && null != padding) {
			top = padding.top;
			h = height - top - Math.abs(padding.bottom);
		}
		
		if(0 != (flags & IK_SPLIT)) {
			if(part == 0) {
				// Part 0 is the top share of the height, e.g. h 30 with ratio 0.4 gives 12, and
				// part 1 starts at 12 with the remaining 18.
				h *= splitRatio;
			} else {
				if(part != 1)
					throw new GameException(12, 6);
				top += h * splitRatio;
				h = (1.0f - splitRatio) * h;
			}
		}
		
		// The result is relative to the button center, matching how the text position is applied
		// when drawing.
		float x0 = left - width / 2.0f;
		float y0 = top - height / 2.0f;
		return new RectF(x0, y0, w + x0, h + y0);
	}
	
	public static class ToggleIndicator extends Indicator {
		public ToggleIndicator(int resID, int animOrTile) {
			super(resID);
			mainSprite = Sprite.create();
			mainSprite.setTextureAtlas(resID, animOrTile);
			hasAlt = false;
			showMain = true;
		}
		
		public boolean showMain;
		
		@Override
		public void setAlpha(int alpha) {
			if(this.alpha == alpha)
				return;
			
			this.alpha = alpha;
			
			mainSprite.setColor(tint | (alpha << 24));
			if(hasAlt && null != altSprite) {
				// The alt sprite gets alpha only, with black RGB and no tint.
				altSprite.setColor(alpha << 24);
			}
		}
		
		public final Sprite mainSprite;
		public Sprite altSprite;
		
		public boolean hasAlt;
	}
	
	
	// storage for all animation applying data
	public int currentAlpha = 0;       // alpha backup
	public int currentColor = 0;       // color backup
	
	public AnimationGroup fadeOutAnim, fadeInAnim;
	public AnimationState trackAnim;
	
	public int alphaOn, alphaOff;
	public int color, activeColor;
	
	public int fontId;
	public int enabledColor, enabledAltColor, disabledColor;
	public int activeAlpha = 0xFF, inactiveAlpha = 0x80;
	
	// text uses the alternative color while enabled
	public boolean useAltColor = false;
	
	// common values, might be used externally ////////////////////////////////////////////////////
	
	// scale factor, default is 1.0f
	public float scale = 1.0f;
	
	// pressed (true) or released (false)
	public boolean pressed = false;
	
	// enable/disable outline state for entire button
	public boolean enabled = true;
	
	// bit flags for contents type (text, icons, split layout)
	public final int flags;
	public final boolean reversed;
	
	// button background layer
	public Sprite backSprite;
	
	// if button has an icon
	public Indicator indicator;
	
	// button bounds, might be resized to insets
	public RectF bounds;
	
	// text layer (if needed)
	public TextLayout label;
	public float layoutScale;
	public PointF textPosition;
	
	// arbitrary attached object
	public Object tag;
	public int duration, interval;
	
	// uniform inset for icons and text layout, same for left/right and top/down 
	public final float inset;
	public Rect padding = null;
	public boolean usePadding = false;
	
	// horizontal icon offset from the center, scaled when scaling
	public float indicatorOffset;
	
	public float splitRatio = 0.0f;
	public int textFlags = 1;
	
	// base flags
	private static final int IK_TEXT = 0x1;
	private static final int IK_ICON = 0x2;
	// icon area on the opposite side
	private static final int IK_ICON_OPPOSITE = 0x4;
	// image and text take entire space, split by specified ratio
	private static final int IK_SPLIT = 0x10;
	
	// icon and text alignment
	private static final int ALIGN_CENTER = 1;
	private static final int ALIGN_LEFT = 4;
	private static final int ALIGN_RIGHT = 8;
	
	public abstract static class Indicator {
		public final int handle;
		
		public float scale = 1.0f;
		public float baseScale = 1.0f;
		
		public int tint = 0xFFFFFF, alpha = 0xFF;
		
		public Indicator(int resID) {
			handle = resID;
		}
		
		abstract public void setAlpha(int alpha);
	}
	
	public static boolean useNameLookup = true;
}
