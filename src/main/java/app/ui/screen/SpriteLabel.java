package app.ui.screen;

import app.font.TextLayout;
import app.graphics.atlas.Sprite;

import mobi.tepexob.gamelib.GLView;

/**
* Displays a text centered on the screen, optionally over a full-screen sprite of the specified color
*/
public class SpriteLabel {
	public String caption;
	public boolean visible;
	public final int layer;
	public TextLayout text;
	public final Sprite sprite;

	public SpriteLabel(final int layer, final int fillColor) {
		this.caption = null;
		this.visible = false;
		this.layer = layer;
		this.sprite = new Sprite(0.0f, 0.0f);
		this.sprite.setVertexColors(GLView.screenWidth, GLView.screenHeight, fillColor);
	}

	/**
	 * withFill chooses whether the full-screen fill sprite is drawn under the text.
	 */
	public void draw(final boolean withFill, final float offsetY) {
		if (!this.visible) {
			return;
		}
		if (withFill) {
			GLView.Sprite2DDraw(this.sprite.handle, 0.0f, 0.0f);
		}
		// Text is centered on the screen; offsetY shifts it vertically. The caller must set text
		// before drawing a visible label.
		GLView.MyStringDrawLinesAll(this.text.nativeHandle, GLView.screenWidth / 2, GLView.screenHeight / 2 + offsetY, 3);
	}
}
