/*
 * Draws a menu header: a settings button at the left, a play button at the right, and title
 * sprites scaled to fit between them within one button height. handleTouch, advance and draw take
 * input, time and drawing, while showButtons and hideButtons start the button slides; secondPage
 * picks which of two play buttons each of these uses. onEvent reacts to the buttons by opening a
 * settings column in the host's uiLayer or calling the host's onBackPressed.
 */
package app.ui;

import app.anim.AnimationGroup;
import app.anim.AnimationState;
import app.anim.PlaybackSequence;
import app.anim.TweenAnimation;
import app.audio.SoundManager;
import app.graphics.atlas.ShaderProgram;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.ui.screen.ColumnLayout;
import app.ui.screen.ToggleButton;
import app.ui.screen.TouchNode;
import app.menu.GameScene;
import app.promo.MenuText;
import app.puzzle.GameConfig;
import app.puzzle.StringTable;

import mobi.tepexob.gamelib.GLView;

public class TitleScreen implements TouchNode.StateListener {
	
	/**
	 * Both play buttons sit at the right edge with different icon frames and colours; only the one
	 * for the current page is used.
	 */
	public final ToggleButton playButton;
	public final ToggleButton playButtonAlt;
	public final ToggleButton settingsButton;
	
	public final Sprite titleFront;
	public final Sprite titleBack;
	public final Sprite gameTitleRight;
	public final Sprite gameTitleLeft;
	
	public final float titleY;
	public final float titleBackY;
	public final float gameTitleY;
	public final float margin;
	
	/**
	 * Set only by showButtons.
	 */
	public boolean secondPage = false;
	
	public final GameScene host;
	
	public final AnimationState rotation;
	public final AnimationState pulse;
	
	public TitleScreen(GameScene host) {
		this.host = host;
		final float unit = GLView.u;
		// Side of each square button; the whole title block is fitted to this height.
		final float buttonSize = unit * 0.12f;
		
		playButton = createButton(buttonSize, 8, 0xffffff, true);
		playButtonAlt = createButton(buttonSize, 10, 0x202020, true);
		settingsButton = createButton(buttonSize, 0, 0xffffff, false);
		
		int tAtlas = TextureManager.loadAjpTexture("Gui/titleL");
		// The button side plus a gap of 1% of GLView.u, so maxWidth is the width left between the
		// left and right buttons.
		final float margin = unit * 0.01f + buttonSize;
		final float maxWidth = GLView.u - 2 * margin;
		titleFront = Sprite.create();
		titleFront.setTextureAtlas(tAtlas, 0);
		// Both title rows use frame 0 of one atlas and differ only in colour and y.
		GLView.Sprite2DSetColorOne(titleFront.handle, 0xffcc6600);
		titleBack = Sprite.create();
		titleBack.setTextureAtlas(tAtlas, 0);
		GLView.Sprite2DSetColorOne(titleBack.handle, 0xff0066cc);
		titleFront.setWidth(maxWidth);
		titleBack.setWidth(maxWidth);
		// th is read before any shrink below; titleY and titleBackY read the height again after
		// it, so the rows stack within the button height.
		final float th = titleFront.getScaledHeight();
		final float ttWidth = 0.99f * maxWidth;
		
		tAtlas = TextureManager.loadAjpTexture("Gui/game_title");
		gameTitleRight = Sprite.create();
		gameTitleRight.setTextureAtlas(tAtlas, 0);
		gameTitleLeft = Sprite.create();
		gameTitleLeft.setTextureAtlas(tAtlas, 1);
		
		gameTitleRight.setWidth(ttWidth);
		gameTitleLeft.setWidth(ttWidth);
		
		// tHeight stacks the front row, the back row and the taller game-title frame.
		final float sth = Math.max(gameTitleRight.getScaledHeight(), gameTitleLeft.getScaledHeight());
		float tHeight = th * 2 + sth;
		
		// shrink the whole title block so it fits into the button row height
		if (tHeight > buttonSize) {
			// Example: buttonSize 120, th 80 and sth 60 give tHeight 220 and scale about 0.545,
			// which multiplies every width.
			final float scale = buttonSize / tHeight;
			titleFront.setWidth(maxWidth * scale);
			titleBack.setWidth(maxWidth * scale);
			gameTitleRight.setWidth(scale * ttWidth);
			gameTitleLeft.setWidth(scale * ttWidth);
		}
		
		// titleFront is centred half its height below the top and titleBack as far above
		// buttonSize, with the game title midway; draw uses these as y with x = mid.
		titleY = titleFront.getScaledHeight() / 2;
		titleBackY = buttonSize - titleY;
		gameTitleY = buttonSize / 2;
		this.margin = margin;
		
		// One full turn in radians per 4800-long loop.
		rotation = new TweenAnimation(0, 6.2831855f, 4800, true);
		// Loops through the keyframes over 4800; draw reads only its sign and size.
		pulse = new PlaybackSequence(
			new float[] {0, 1, 1, 1, 0, -1, -1, -1, 0},
			4800,
			true
		);
	}
	
	/**
	 * Makes a square button of side h, with x origin GLView.u - h when right, else 0. seqShow
	 * tweens from ox to 0 in 400 and seqHide from 0 back to ox, where ox is h for right buttons
	 * and -h for left ones, one button side outward.
	 */
	public final ToggleButton createButton(float h, int iconTile, int iconColor, boolean right) {
		float sx = right ? GLView.u - h : 0;
		float ox = right ? h : -h;
		ToggleButton base = ToggleButton.createLabeled(this, h, h, 0);
		base.setColoredSprite(0, 0, 0, 0);
		ToggleButton button = base.setIcon("Gui/btns", iconTile, iconColor);
		AnimationGroup slide = new AnimationGroup();
		slide.setAnimation(
			2,
			new TweenAnimation(ox, 0, 400, 4)
		);
		button.seqShow = slide;
		slide.reset();
		slide = new AnimationGroup();
		slide.setAnimation(
			2,
			new TweenAnimation(0, ox, 400, 2)
		);
		button.seqHide = slide;
		slide.reset();
		button.dragCorrection.set(sx, 0);
		return button;
	}

	@Override
	public void onEvent(TouchNode source, int value) {
		// value is not read; buttons are matched by identity.
		if (!(source instanceof ToggleButton)) return;
		final ToggleButton button = (ToggleButton) source;
		
		if (button == settingsButton) {
			// Sprite rows get ids 3 and 4; findSpriteItem below looks them up by these ids, so the
			// adds must come first.
			ColumnLayout column = new ColumnLayout(500);
			column.addLabel(StringTable.settingsTitle, 11, 0xffffff00);
			column.addLine(8, 0xffd08000);
			column.addSprite(3, 0x00010101, 0, 0.8f, 0.07f);
			column.addSprite(4, 0x00010101, 0, 0.8f, 0.07f);
			column.addLine(8, 0xffd08000);
			
			column.setLeftLabel(MenuText.okLabel);
			column.style = GameConfig.buttonStyleA;
			ColumnLayout.SpriteItem item = column.findSpriteItem(3);
			item.text = StringTable.soundLabel;
			item.textColor = 0xfff0f0f0;
			item.shadowColor = 0xff808080;
			item.icon = "Gui/btns";
			item.iconTile = 1;
			item.iconColor = 0xffffff;
			item.indicatorRegion = 2;
			item.altIconColor = 0xffffff;
			// The auto-release flag is the inverse of SoundManager.muted. It is applied to the
			// sprite if one exists, otherwise stored until the sprite is made.
			boolean enabled = !SoundManager.muted;
			if (item.sprite != null) {
				item.sprite.setAutoRelease(enabled);
			} else {
				item.autoRelease = enabled;
			}
			
			item = column.findSpriteItem(4);
			item.text = StringTable.rateLabel;
			item.textColor = 0xfff0f0f0;
			item.shadowColor = 0xff808080;
			item.icon = "Gui/btns";
			item.iconTile = 6;
			item.iconColor = 0xffffff;
			
			// The column is shown through the host's uiLayer; this screen keeps no reference to
			// it.
			host.uiLayer.addItem(column);
			
			SoundManager.play(9);
			return;
		}
		
		// Both play buttons lead to the host's onBackPressed.
		if (button == playButton) {
			host.onBackPressed();
			return;
		}
		
		if (button == playButtonAlt) {
			host.onBackPressed();
		}
	}

	/**
	 * Settings is tried first, then only the current page's play button, so the other page's
	 * button gets no touches; returns true once a button consumes the event.
	 */
	public boolean handleTouch(int action, float x, float y) {
		if (settingsButton.handleTouch(action, x, y)) return true;
		if (secondPage) {
			if (playButtonAlt.handleTouch(action, x, y)) return true;
		} else {
			if (playButton.handleTouch(action, x, y)) return true;
		}
		return false;
	}
	
	public void draw() {
		// Only the current page's play button is dragged, matching handleTouch and advance.
		settingsButton.dragTo(0, 0);
		if (secondPage)
			playButtonAlt.dragTo(0, 0);
		else
			playButton.dragTo(0, 0);
		
		final float mid = GLView.u / 2;
		
		// Program 9 draws half of the game title picked by pulse's sign: negative the left frame,
		// positive the right, zero neither. Param1 is the scaled width times the size of pulse,
		// Param2 the width-to-height ratio; pulse -0.5 with scaled width 800 gives Param1 400.
		ShaderProgram.useProgram(9);
		final float p = pulse.value;
		if (p < 0) {
			GLView.ProgramSetParam1(-gameTitleLeft.getScaledWidth() * pulse.value);
			GLView.ProgramSetParam2(gameTitleLeft.getWidth()/gameTitleLeft.getHeight());
			GLView.Sprite2DDraw(gameTitleLeft.handle, mid, gameTitleY);
		} else if (p > 0) {
			GLView.ProgramSetParam1(gameTitleRight.getScaledWidth() * pulse.value);
			GLView.ProgramSetParam2(gameTitleRight.getWidth()/gameTitleRight.getHeight());
			GLView.Sprite2DDraw(gameTitleRight.handle, mid, gameTitleY);
		}
		
		// Restores the program in ShaderProgram.index; the title rows drawn after this appear over
		// the game title.
		ShaderProgram.useProgram(ShaderProgram.index);
		
		GLView.Sprite2DDraw(titleFront.handle, mid, titleY);
		GLView.Sprite2DDraw(titleBack.handle, mid, titleBackY);
	}
	
	/**
	 * h picks the page before the play button is shown. Call hideButtons() before changing pages,
	 * since it hides only the current page's button.
	 */
	public void showButtons(boolean h) {
		settingsButton.show();
		secondPage = h;
		if (h)
			playButtonAlt.show();
		else
			playButton.show();
	}
	
	/**
	 * Hides the button of the page in secondPage.
	 */
	public void hideButtons() {
		settingsButton.hide();
		if (secondPage)
			playButtonAlt.hide();
		else
			playButton.hide();
	}
	
	/**
	 * delta is the elapsed time in the same unit as the 4800 ms loops.
	 */
	public void advance(int delta) {
		rotation.advance(delta);
		pulse.advance(delta);
		settingsButton.updateState(delta);
		// The other page's play button gets no updateState, so its show or hide sequence does not
		// advance while its page is not current.
		if (secondPage)
			playButtonAlt.updateState(delta);
		else
			playButton.updateState(delta);
	}

}
