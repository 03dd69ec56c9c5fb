/*
 * Lays out a menu entry as a vertical column of items (button sprites, atlas text, wrapped labels
 * and divider lines), with an optional row of one or two buttons beneath. layout must run before
 * drawing or touch handling: it validates the setup, builds the bottom buttons, gives text-bearing
 * sprite items one shared font size, then asks each item for its height while accumulating y.
 * Touches go to items first, then to the buttons, and button events become container.activate
 * calls with action ids. When locked, the column skips the buttons and reports action 1 instead.
 */
package app.ui.screen;

import java.util.ArrayList;
import java.util.Iterator;

import app.anim.AnimationGroup;
import app.font.TextLayout;
import app.graphics.atlas.Line2D;
import app.graphics.atlas.ShaderProgram;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.resources.Units;
import app.ui.lang.GameException;
import mobi.tepexob.gamelib.GLView;

public final class ColumnLayout extends MenuItem {
	/**
	 * Contract for a column entry: layout receives the entry's top y and the column width and
	 * returns the height it uses; draw gets the column centre x and the column's y; the result of
	 * update gates when the bottom buttons appear.
	 */
	public interface Item
	{
		float layout(float y, float width);
		void draw(float pivot_x, float y);
		void dispose();
		boolean hitTest(int action, float x, float y);
		boolean update(int dt);
	}

	/**
	 * A toggle-button entry, rebuilt from its text, icon and cell fields on every layout call.
	 */
	public static class SpriteItem implements Item
	{
		public final MenuItem owner;
		public final int spriteId;
		/**
		 * Zero means layout replaces it with scaledSpacing(height).
		 */
		public float spacing;
		public final float width, height;
		public ToggleButton sprite;
		public String text;
		public int tag;
		public int textColor;
		public int shadowColor;
		public int cellX;
		public int cellY;
		public String icon;
		public int iconTile;
		public int iconColor;
		public float textSize = -1f;
		public boolean autoRelease = true;
		public boolean enabled = true;
		public boolean oriented = true;
		/**
		 * Atlas region for an alternate indicator sprite; -1 means none.
		 */
		public int indicatorRegion;
		public int altIconColor;
		public int align = 1;
		
		public SpriteItem(MenuItem parent_item, int sprite_id, float w, float h)
		{
			this.owner = parent_item;
			this.spriteId = sprite_id;
			// Width and height are given as multiples of GLView.u and GLView.v.
			this.width = w * GLView.u;
			this.height = h * GLView.v;
			spacing = 0.0f;
			this.cellX = 0;
			this.indicatorRegion = -1;
		}
		
		public void draw(float pivot_x, float y) {
			// pivot_x is ignored; the horizontal offset for this button was stored in
			// dragCorrection during layout.
			sprite.dragTo(0f, y);
		}

		public float layout(float y, float width) {
			// 0: text only, 1: icon only, 2: text and icon
			int case_variant = 0;
			if (icon != null)
				case_variant = text == null ? 1 : 2;

			// The derived spacing is stored, so later layouts reuse it.
			if (this.spacing == 0f) {
				this.spacing = scaledSpacing(this.height);
			}
			
			switch (case_variant)
			{
			case 0:
				this.sprite = ToggleButton.createPlain(this.owner, this.width, height, this.spacing);
				break;
			case 1:
				this.sprite = ToggleButton.createLabeled(this.owner, this.width, height, this.spacing);
				break;
			case 2:
				this.sprite = ToggleButton.createOriented(this.owner, this.width, height, this.spacing, this.oriented);
				break;
			}
			
			// An id of 0xffffffff means the style has no nine-patch, so the cell colours are used
			// instead.
			boolean has_background = (this.owner.style.backgroundId != 0xffffffff);
			
			if (has_background)
			{
				// A zero cellX uses the background alone; otherwise the cell coordinates are
				// passed along with it.
				if (this.cellX == 0)
					this.sprite.setSpriteOnly(this.owner.style.backgroundId);
				else
					this.sprite.setSpriteDefault(this.owner.style.backgroundId, cellX, cellY);
			} else {
				this.sprite.setColoredSprite(this.cellX, cellY, 0, 0);
			}
			
			switch (case_variant)
			{
			case 0:
				this.sprite.setLabelStyled(this.text, this.owner.style.fontId, this.textSize,
						this.align, this.textColor, this.shadowColor);
				break;
			case 1:
				this.sprite.setIcon(icon, this.iconTile, this.iconColor);
				break;
			case 2:
				this.sprite.setLabelStyled(this.text, this.owner.style.fontId, this.textSize,
						this.align, this.textColor, this.shadowColor);
				this.sprite.setIcon(icon, this.iconTile, this.iconColor);
				break;
			}
			
			// Indicator setup needs a button with flag bit 2 and a ToggleIndicator; each missing
			// piece raises its own GameException.
			if (indicatorRegion != -1)
			{
				if ((sprite.flags & 2) == 0) {
					throw new GameException(12, 14);
				}
				int region = indicatorRegion;
				if (region == -1) {
					throw new GameException(12, 15);
				}
				ToggleButton.ToggleIndicator indicator = (ToggleButton.ToggleIndicator)sprite.indicator;
				if (indicator == null)
					throw new GameException(12, 16);

				// The alternate sprite takes its region from the indicator's own atlas and copies
				// its base scale, then is shown in place of the main one.
				Sprite alt_spr = Sprite.create();
				alt_spr.setTextureAtlas(indicator.handle, region);
				indicator.altSprite = alt_spr;
				float original_scale = indicator.baseScale;
				GLView.Sprite2DSetScale(alt_spr.handle, original_scale);
				indicator.hasAlt = true;
				indicator.showMain = false;
				sprite.setAutoRelease(autoRelease);
			}

			// Show and hide sequences both start with value 1 and are reset before the button is
			// shown.
			AnimationGroup fadein_anim = new AnimationGroup();
			fadein_anim.values[0] = 1f;
			sprite.seqShow = fadein_anim;
			fadein_anim.reset();
						
			AnimationGroup fadeout_anim = new AnimationGroup();
			fadeout_anim.values[0] = 1f;
			sprite.seqHide = fadeout_anim;
			fadeout_anim.reset();
			
			sprite.setEnabled(enabled);
			sprite.actionId = spriteId;
			sprite.show();
			// Centres a button of this width within GLView.u and records the item's top y; for
			// example, u 1000 and width 600 give x 200.
			sprite.dragCorrection.set((GLView.u - this.width) / 2f, y);
			// Reports the configured height, not a measured size.
			return height;
		}

		public boolean hitTest(int action, float x, float y) {
			return sprite.handleTouch(action, x, y);
		}

		public boolean update(int dt) {
			sprite.updateState(dt);
			return true;
		}

		public void dispose() {
		}
	}
	
	/**
	 * Shows one region of a texture atlas loaded by name, scaled to fit a box.
	 */
	public static class TextItem implements Item
	{
		public final String text;
		public final int index;
		public float offsetY;
		public final float maxWidth, maxHeight;
		public final int color;
		public Sprite sprite;
		/**
		 * Atlas handle; -1 before layout and after a releasing dispose.
		 */
		public int handle = -1;
		public final boolean releasable;
		
		public TextItem(String text, int index, int color, float title_width, float title_height, boolean releasable)
		{
			this.text = text;
			this.index = index;
			this.color = color;
			this.maxWidth = title_width * GLView.u;
			this.maxHeight = title_height * GLView.v;
			this.releasable = releasable;
		}
		
		@Override
		public void draw(float pivot_x, float y)
		{
			// The sprite is anchored at its top centre, so pivot_x centres it horizontally.
			GLView.Sprite2DDraw(sprite.handle, pivot_x, y + this.offsetY);
		}

		@Override
		public float layout(float y, float width)
		{
			this.offsetY = y;
			this.handle = TextureManager.loadAjpTexture(text);
			Sprite sprite = new Sprite(0.5f, 0);
			sprite.setTextureAtlas(handle, index);
			this.sprite = sprite;
			sprite.setColor(color);

			// Fits within maxWidth by maxHeight while keeping proportions: a 200x50 region in a
			// 100x100 box scales by 0.5 and reports height 25.
			float scale_x = maxWidth / sprite.getWidth();
			float scale_y = maxHeight / sprite.getHeight();
			float scale = Math.min(scale_x, scale_y);

			sprite.setScale(scale);
			return sprite.getScaledHeight();
		}

		@Override
		public void dispose()
		{
			// Non-releasable items leave the atlas loaded.
			if (!this.releasable)
				return;
			TextureManager.freeAtlas(this.handle);
			this.handle = -1;
		}

		@Override
		public boolean hitTest(int action, float x, float y)
		{
			return false;
		}

		@Override
		public boolean update(int dt)
		{
			return true;
		}
	}
	
	/**
	 * Wrapped text drawn through a native string layout.
	 */
	public static class LabelItem implements Item
	{
		public final MenuItem parent;
		public final String text;
		public final float maxWidth;
		public final int color;
		public TextLayout label;
		public float yOffset;
		public final int fontId;
		
		public LabelItem(MenuItem owner, String title, float width, int color)
		{
			this.parent = owner;
			this.text = title;
			// width is a percentage of GLView.u, converted to pixels; for example, 50 with u 800
			// gives toPixels(400).
			this.maxWidth = Units.toPixels(GLView.u * width / 100f);
			this.color = color;
			this.fontId = -1;
		}
		
		public LabelItem(MenuItem owner, String title, int color)
		{
			this.parent = owner;
			this.text = title;
			// -1 marks no fixed width, so layout fits the text to a box instead.
			this.maxWidth = -1f;
			this.color = color;
			this.fontId = -1;
		}

		@Override
		public void draw(float pivot_x, float y)
		{
			GLView.MyStringDrawLinesAll(label.nativeHandle, pivot_x, y + yOffset, 1);
		}

		@Override
		public float layout(float y, float width)
		{
			this.yOffset = y;
			// Both constructors set fontId to -1, so this always takes the parent style's font.
			int font = this.fontId == -1 ? parent.style.fontId : this.fontId;
			
			// Without a fixed width the text is fitted to the column width and a GLView.v height;
			// otherwise it is laid out in the column width with maxWidth passed as a further
			// argument.
			if (maxWidth == -1f)
				this.label = TextLayout.fitToBox(text, font, (int)width, GLView.v, 1);
			else
				this.label = new TextLayout(text, font, (int)width, 0, maxWidth);
			GLView.MyStringSetColor(label.nativeHandle, color);
			// The height comes from the laid-out lines.
			return label.getTotalHeight();
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean hitTest(int action, float x, float y) {
			return false;
		}

		@Override
		public boolean update(int dt) {
			return true;
		}
	}
	
	/**
	 * A horizontal divider drawn with its own shader.
	 */
	public static class LineItem implements Item
	{
		public final int lineShader;
		public final int lineColor;
		public Line2D line;
		public float yOffset;
		/**
		 * Static, so all lines share it; every constructor overwrites it with 0.5% of GLView.u.
		 */
		public static float thickness;
		
		public LineItem(int lineShader, int lineColor)
		{
			thickness = 0.01f * GLView.u / 2f;
			this.lineShader = lineShader;
			this.lineColor = lineColor;
		}

		@Override
		public void draw(float pivot_x, float y)
		{
			// Switches to the line shader, then back to ShaderProgram.index, so that following
			// draws get that program again.
			ShaderProgram.useProgram(lineShader);

			// Adding thickness puts the line's centre half its width below the item top, keeping
			// the line inside its slot.
			GLView.Line2DDraw(line.handle, pivot_x, y + yOffset + thickness);

			ShaderProgram.useProgram(ShaderProgram.index);
		}

		@Override
		public float layout(float y, float width)
		{
			this.yOffset = y;
			
			Line2D line = new Line2D(0.5f);
			
			// Spans the full column width from local x 0.
			line.setLine(0, 0, width, 0);
			
			GLView.Line2DSetColorOne(line.handle, lineColor);
			
			GLView.Line2DSetLineWidth(line.handle, thickness*2f);

			this.line = line;
			// Slot height equals the line width; for example, u 1000 gives thickness 5 and a
			// 10-unit slot.
			return 2f * thickness;
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean hitTest(int action, float x, float y) {
			return false;
		}

		@Override
		public boolean update(int dt) {
			return true;
		}
	}
	
	/**
	 * started turns true on the first tick where every item's update returns true; the bottom
	 * buttons are shown then.
	 */
	public boolean started = false;
	public boolean pressed = false;
	public boolean broken = false;
	/**
	 * When locked there are no bottom buttons, and touch, enter and update report action 1.
	 */
	public boolean locked = false;
	public final ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * Set only by addSprite and the label setters; an unlocked layout requires it.
	 */
	public boolean hasItems = false;
	public int itemCount = 0;
	public ToggleButton rightSprite;
	public ToggleButton leftSprite;
	public ItemSpec leftLabel;
	public ItemSpec rightLabel;
	
	/**
	 * Time since onShow, advanced only while locked and started.
	 */
	public int elapsed;

	public ColumnLayout(int id) {
		super(id);
	}

	/**
	 * For example, a height of 80 gives toPixels(4).
	 */
	public static float scaledSpacing(float x) {
		/* NOTE This spacing is calculated as 5% of the button height */
		return Units.toPixels(0.05f * x);
	}

	@Override
	public void onEvent(TouchNode child, int listener_value) {
		// The left button reports action 1, the right button 2, and other buttons their own
		// actionId; the column then fades out.
		if (child instanceof ToggleButton) {
			ToggleButton btn = (ToggleButton)child;
			if (btn == this.leftSprite)
				container.activate(this, 1);
			else if (btn == this.rightSprite)
				container.activate(this, 2);
			else
				container.activate(this, btn.actionId);
			startFadeOut();
		}
	}
	
	@Override
	public void onEnter() {
		// Locked gives 1; mode 2 gives 2 unless pressed, then 0; other modes do nothing on enter.
		int default_value = 0;
		if (locked)
			default_value = 1;
		else if (mode == 2)
			default_value = !pressed ? 2 : 0;
		else
			return;
		container.activate(this, default_value);
		startFadeOut();
	}
	
	@Override
	public void onExit() {
		// Disposing releases the atlases of releasable text items.
		for (Item item : items) {
			item.dispose();
		}
	}

	@Override
	public boolean onTouch(int action, float x, float y) {
		// A locked column consumes every touch as action 1.
		if (locked) {
			container.activate(this, 1);
			return true;
		}
		// Items get y relative to the column top but x unchanged; the buttons afterwards also get
		// x relative to bounds.left.
		y = y - bounds.top;
		for (Iterator<Item> iter = items.iterator(); iter.hasNext();)
		{
			Item item = iter.next();
			if (item.hitTest(action, x, y))
				return true;
		}
		x = x - bounds.left;
		
		if (leftSprite != null) {
			if (leftSprite.handleTouch(action, x, y))
				return true;
		}
		
		if (rightSprite != null) {
			if (rightSprite.handleTouch(action, x, y))
				return true;
		}
		
		// The touch is consumed even when nothing handled it.
		return true;
	}
	
	@Override
	public void onRelease() {
		if (broken)
			throw null;
	}

	@Override
	public void onDraw(float y) {
		float left = bounds.left;
		// Items draw around the column centre, while the buttons receive the left edge.
		float pivot_x = bounds.centerX();
		for (Item item : items) {
			item.draw(pivot_x, y);
		}
		// The right button is placed only alongside a left one.
		if (!this.locked && leftSprite != null) {
			leftSprite.dragTo(left, y);
			if (rightSprite != null) {
				rightSprite.dragTo(left, y);
			}
		}
	}
	
	@Override
	public void onShow() {
		// Resetting started makes the buttons wait again, on each show, until the items are ready.
		this.elapsed = 0;
		started = false;
	}
	
	@Override
	public void onHide() {
		if (!this.locked && leftSprite != null) {
			leftSprite.hide();
			if (rightSprite != null) {
				rightSprite.hide();
			}
		}
	}
	
	@Override
	public void onTick(int dt) {
		boolean all_items = true;
		for (Iterator<Item> iter = items.iterator(); iter.hasNext();)
		{
			Item item = iter.next();
			// Using &= keeps updating every item even after one returns false.
			all_items &= item.update(dt);
		}
		
		// Buttons are shown once, on the first tick where all items are ready.
		if (!started) {
			if (all_items) {
				started = true;
				if (!this.locked && leftSprite != null) {
					leftSprite.show();
					if (rightSprite != null) {
						rightSprite.show();
					}
				}
			}
		}

		
		if (!this.locked && leftSprite != null) {
			leftSprite.updateState(dt);
			if (rightSprite != null) {
				rightSprite.updateState(dt);
			}
		}
		
		if (broken)
			throw null;
	}
	
	@Override
	public boolean onUpdate(int dt) {
		// elapsed counts up from zero after onShow, so the dispatch fires on the first update
		// once started.
		if (this.locked && this.started) {
			this.elapsed += dt;
			if (this.elapsed >= 0) {
				container.activate(this, 1);
				return true;
			}
		}
		return false;
	}

	@Override
	public float layout(float x, float col_width, float gap, float padding) {
		// A locked column may not have bottom labels, and an unlocked one needs a sprite item or a
		// label; both need at least one item.
		if (this.locked)
		{
			if (this.leftLabel != null)
				throw new GameException(15, 3);
			if (this.rightLabel != null)
				throw new GameException(15, 4);
		} else if (!this.hasItems)
			throw new GameException(15, 5);
		if (this.items.isEmpty())
			throw new GameException(15, 6);
		
		float button_width = 0f;
		float button_height = 0f;
		// height taken by the button row below the items
		float buttons_height = 0f;

		// Buttons are built only when a left label is set; a right label alone builds none. Their
		// height is 8% of GLView.v.
		if (!this.locked) {
			if (this.leftLabel != null) {
				button_height = 0.08f * GLView.v;
				// Two buttons split the width minus the gap: a column of 500 with a gap of 20
				// gives 240 each.
				if (rightLabel != null)
					button_width = (col_width - gap) / 2;
				else
					button_width = col_width;
				
				buttons_height = padding + button_height;
				
				// The pair gets distinct fills; a single button uses the edge and shade colours.
				boolean dual = this.rightLabel != null && this.leftLabel != null;
				if (dual) {
					ItemSpec spec = leftLabel;
					spec.style = this.style;
					this.leftSprite = ItemSpec.build(spec, this, button_width, button_height,
							this.style.lightFill, this.style.darkFill);
					spec = rightLabel;
					spec.style = this.style;
					this.rightSprite = ItemSpec.build(spec, this, button_width, button_height,
							this.style.accentFill, this.style.darkEdge);
				} else {
					if (leftLabel != null) {
						ItemSpec spec = leftLabel;
						spec.style = this.style;
						this.leftSprite = ItemSpec.build(spec, this, button_width, button_height,
								this.style.lightEdge, this.style.darkShade);
					}
					if (rightLabel != null) {
						ItemSpec spec = rightLabel;
						spec.style = this.style;
						this.rightSprite = ItemSpec.build(spec, this, button_width, button_height,
								this.style.lightEdge, this.style.darkShade);
					}
				}
			}
		}
		
		// pre-layout for text sizes
		{
			// Only sprite items with text take part, so the probe is either plain or
			// text-and-icon. The smallest width and height among them size a probe button, and the
			// font height that fits every caption in it is given to all of them.
			ArrayList<SpriteItem> items = new ArrayList<SpriteItem>();
			ArrayList<String> captions = new ArrayList<String>();
			float min_w = Float.MAX_VALUE;
			float min_h = Float.MAX_VALUE;
			
			int case_variant = 0;
			for (Iterator<Item> iter = this.items.iterator(); iter.hasNext();)
			{
				Item item = iter.next();
				if (item instanceof SpriteItem) {
					SpriteItem btnlay = (SpriteItem)item;
					if (btnlay.text != null) {
						items.add(btnlay);
						captions.add(btnlay.text);
						if (min_w > btnlay.width)
							min_w = btnlay.width;
						if (min_h > btnlay.height)
							min_h = btnlay.height;
						
						case_variant = Math.max(case_variant,
								btnlay.icon != null
									? (btnlay.text == null
									? 1 : 2)
									: 0);
					}
				}
			}
			if (!items.isEmpty()) {
				String[] list = captions.toArray(new String[captions.size()]);
				
				ToggleButton btn = null;
				
				switch (case_variant)
				{
				case 0:
					btn = ToggleButton.createPlain(this, min_w, min_h, scaledSpacing(min_h));
					break;
				case 2:
					btn = ToggleButton.createOriented(this, min_w, min_h, scaledSpacing(min_h), false);
					break;
				}
				
				
				if (btn != null) {
					float text_size = ToggleButton.minFontHeight(btn, list, this.style.fontId, 0);
					for (Iterator<SpriteItem> iter = items.iterator(); iter.hasNext();)
					{
						SpriteItem btnlay = iter.next();
						btnlay.textSize = text_size;
					}
				}
			}
		}
		
		// Each item starts one padding below the previous bottom: padding 10 and heights 40 and 30
		// place them at 10 and 60, leaving y at 90, then 100 after the trailing padding.
		float y = 0f;
		for (Item item : items) {
			y += item.layout(y + padding, col_width) + padding;
		}
		y += padding;
		float btn_x = gap, btn_y = 0f;
		if (!this.locked) {
			// Buttons start one more padding lower, at 110 in that example.
			btn_y = y + padding;
			y += padding;
			
			TouchNode left_btn = this.leftSprite;
			boolean dual = (left_btn != null) && (rightSprite != null);
			
			// With two buttons, the right one sits at gap and carries action 2; the left one sits
			// a width and a gap further right and carries action 1.
			if (dual)
			{
				rightSprite.dragCorrection.set(btn_x, btn_y);
				rightSprite.actionId = 2;
				left_btn.dragCorrection.set(btn_x + button_width + gap, btn_y);
				left_btn.actionId = 1;
			}
			else
			{
				if (left_btn != null) {
					left_btn.dragCorrection.set(btn_x, btn_y);
					left_btn.actionId = 1;
				}
			}
		}

		if (broken) {
			throw null;
		}
		
		// The total adds the button row's padding and height, both zero when no button was built.
		return y + buttons_height;
	}
	
	public static class ItemSpec {
		public MenuItem.Style style;
		public String title = null;
		public String icon = null;
		public int iconTile = -1;
		public boolean useSpriteColor = true;
		
		/**
		 * Builds a bottom button from a spec: the variant comes from title and icon, the spacing
		 * from the height, then the background, caption and icon are applied.
		 */
		public static ToggleButton build(ItemSpec spec, TouchNode.StateListener owner, float w, float h,
				int color_a, int color_b)
		{
			// 0: text only, 1: icon only, 2: text and icon
			int case_variant = 0;
			if (spec.icon != null)
				case_variant = spec.title == null ? 1 : 2;
			float spacing = ColumnLayout.scaledSpacing(h);
			ToggleButton sprite = null;
			
			switch (case_variant)
			{
			case 0:
				sprite = ToggleButton.createPlain(owner, w, h, spacing);
				break;
			case 1:
				sprite = ToggleButton.createLabeled(owner, w, h, spacing);
				break;
			case 2:
				sprite = ToggleButton.createOriented(owner, w, h, spacing, false);
				break;
			}
			
			// The nine-patch is used only when the style has one and the spec allows it.
			if (spec.style.backgroundId != 0xffffffff && spec.useSpriteColor)
				sprite.setSpriteDefault(spec.style.backgroundId, color_a, color_b);
			else
				sprite.setColoredSprite(color_a, color_b, 0, 0);
			
			switch (case_variant)
			{
			// Captions use fixed colours and the icon a fixed tint, unlike SpriteItem, which reads
			// these from its fields.
			case 0:
				sprite.setLabelStyled(spec.title, spec.style.fontId, -1f,
						1, 0xff000000, 0xff808080);
				break;
			case 1:
				sprite.setIcon(spec.icon, spec.iconTile, 0xffffffff);
				break;
			case 2:
				sprite.setLabelStyled(spec.title, spec.style.fontId, -1f,
						1, 0xff000000, 0xff808080);
				sprite.setIcon(spec.icon, spec.iconTile, 0xffffffff);
				break;
			}
			
			return sprite;
		}
	}

	public ColumnLayout addSprite(int sprite_id, int cell_x, int cell_y,
			float width, float height)
	{
		// Only sprite items count toward hasItems and itemCount; text, line and label items do
		// not.
		SpriteItem spriteItem = new SpriteItem(this, sprite_id, width, height);
		spriteItem.cellX = cell_x;
		spriteItem.cellY = cell_y;
		
		this.items.add(spriteItem);
		hasItems = true;
		itemCount++;
		return this;
	}

	public ColumnLayout addText(String title, int index,
			float width, float height, boolean release)
	{
		Item textItem = new TextItem(title,
				index, -1, width, height, release);
		this.items.add(textItem);
		return this;
	}
	
	public ColumnLayout addLine(int shader, int line_color) {
		LineItem line = new LineItem(shader, line_color);
		this.items.add(line);
		return this;
	}
	
	public ColumnLayout addLabel(String title, float width, int color)
	{
		LabelItem item = new LabelItem(this, title, width, color);
		this.items.add(item);
		return this;
	}
	
	/**
	 * Returns the first sprite item with this id, or null.
	 */
	public SpriteItem findSpriteItem(int spriteId)
	{
		for (Iterator<Item> iter = this.items.iterator(); iter.hasNext();)
		{
			Item item = iter.next();
			if (item instanceof SpriteItem)
			{
				SpriteItem spriteItem = (SpriteItem)item;
				if (spriteItem.spriteId == spriteId)
					return spriteItem;
			}
		}
		return null;
	}
	
	/**
	 * Replacing an existing spec still increments itemCount.
	 */
	public ColumnLayout setRightLabel(String title)
	{
		ItemSpec spec = new ItemSpec();
		spec.title = title;
		spec.icon = null;
		spec.iconTile = -1;
		this.rightLabel = spec;
		hasItems = true;
		itemCount++;
		return this;
	}
	
	public ColumnLayout setLeftLabel(String title)
	{
		ItemSpec spec = new ItemSpec();
		spec.title = title;
		spec.icon = null;
		spec.iconTile = -1;
		this.leftLabel = spec;
		hasItems = true;
		itemCount++;
		return this;
	}
}
