package app.ui.screen;

import app.anim.AnimationState;
import app.anim.Frame;
import app.anim.PlaybackSequence;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.ui.lang.GameException;
import mobi.tepexob.gamelib.GLView;

// animated version of a  sprite
public class AnimatedSprite {
	// sprites representing this animated image
	public final Sprite[] sprites;
	
	public float height;
		
	// image offsets defined for current animation step
	public float offsetX, offsetY;
	
	public final int frameCount;
	public int frameIndex;
	
	public Frame currentFrame, nextFrame;
	
	
	// storage for frame modifiers
	public final int textureId;
	public final AnimationState animation;
	public final Frame hiddenFrame = new Frame(0), showingFrame = new Frame(1), shownFrame = new Frame(2), hidingFrame = new Frame(3);
	public float scale;
	
	// constructors
	
	// creates sprite with a single texture tile
	public AnimatedSprite(String atlas, int tex) {
		textureId = TextureManager.loadAjpTexture(atlas);
		
		// The fixed frame chain links 1 to 2 and 3 to 0; frames 0 and 2 have no next, so finishing
		// them throws in advance.
		showingFrame.next = shownFrame;
		hidingFrame.next = hiddenFrame;
		
		frameCount = 1;
		animation = null;
		frameIndex = 0;
		
		sprites = new Sprite[1];
		sprites[frameIndex] = Sprite.create();
		sprites[frameIndex].setTextureAtlas(textureId, tex);
	
		scale = offsetY = offsetX = 0.0f;
	}
	
	// constructor for sprite with defined range
	public AnimatedSprite(String atlas, int tex0, int tex1, int totalMs) {
		textureId = TextureManager.loadAjpTexture(atlas);
		
		showingFrame.next = shownFrame;
		hidingFrame.next = hiddenFrame;
		
		// The range is inclusive, e.g. tiles 4..7 give 4 frames; if tex1 is below tex0 the count
		// goes negative and the array allocation throws.
		frameCount = tex1 - tex0 + 1;
		sprites = new Sprite[frameCount];
		float[] frames = new float[frameCount];
		for(int frm = 0; frm < frameCount; ++frm) {
			int ptex = tex0 + frm;
			frames[frm] = frm;
			Sprite np = Sprite.create();
			np.setTextureAtlas(textureId, ptex);
			sprites[frm] = np;
		}
		PlaybackSequence sequence = new PlaybackSequence(frames, totalMs, true);
		for(int frm = 0; frm < sequence.getKeyFrameCount(); ++frm) {
			sequence.getKeyFrame(frm).stepped = true;
		}
		
		animation = sequence;
		frameIndex = 0;
	
		scale = offsetY = offsetX = 0.0f;
	}
	
	// constructor for sprite with a list of texture tiles
	public AnimatedSprite(String atlas, int[] frameIndices, int totalMs) {
		textureId = TextureManager.loadAjpTexture(atlas);
		
		showingFrame.next = shownFrame;
		hidingFrame.next = hiddenFrame;
		
		frameCount = frameIndices.length;
		float[] frames = new float[frameCount];
		for(int frm = 0; frm < frameCount; ++frm) {
			frames[frm] = frameIndices[frm];
		}
		
		int maxTex = 0;
		for(int frm = 0; frm < frameCount; ++frm) {
			if(maxTex < frameIndices[frm]) {
				maxTex = frameIndices[frm];
			}
		}
		
		// The sprites are indexed by tile number, so the array spans up to the largest tile and
		// repeated tiles share one sprite; negative tiles are not supported.
		sprites = new Sprite[maxTex + 1];
		for(int frm = 0; frm < frameCount; ++frm) {
			int ptex = frameIndices[frm];
			if(null == sprites[ptex]) {
				Sprite np = Sprite.create();
				np.setTextureAtlas(textureId, ptex);
				sprites[ptex] = np;
			}
		}
		PlaybackSequence sequence = new PlaybackSequence(frames, totalMs, true);
		for(int frm = 0; frm < sequence.getKeyFrameCount(); ++frm) {
			sequence.getKeyFrame(frm).stepped = true;
		}
	
		animation = sequence;
		// An empty list throws here.
		frameIndex = frameIndices[0];
	
		scale = offsetY = offsetX = 0.0f;
	}
	
	public void draw(float x, float y) {
		// apply offset
		x += offsetX + currentFrame.getValue(2);
		y += offsetY + currentFrame.getValue(3);
		
		float angle = currentFrame.getValue(1);
		if(angle == 0.0f) {
			GLView.Sprite2DDraw(sprites[frameIndex].handle, x, y);
		} else {
			GLView.Sprite2DDrawRot(sprites[frameIndex].handle, x, y, angle);
		}
	}
	
	// changes playback sequence of animation
	public void setNextFrame(Frame frm) {
		// The frame's animation restarts on every switch, so the same frame can be replayed from
		// the start.
		frm.animation.reset();
		nextFrame = frm;
	}
	
	// animates state, keeps frame-defined value
	public void advance(int delta) {
		// check for change
		if(currentFrame != nextFrame) {
			currentFrame = nextFrame;
		}
		
		// check for next frame required
		Frame frm = currentFrame;
		if(null != frm.animation && frm.animation.update(delta)) {
			frm = frm.next;
			if(null == frm)
				throw new GameException(2, 0);
		}
		nextFrame = frm;
		
		// update value depending of current step
		if(frameCount > 1) {
			// The sequence returns the sprite index: the tile number for a tile list, whose array
			// is keyed by tile, or the offset from the first tile for a range.
			frameIndex = (int) animation.advance(delta);
		}
		{
			// The frame's scale channel is multiplied by scale, which starts at 0, so the sprite
			// is invisible until scale is set.
			float nscale = currentFrame.getValue(0) * scale;
			sprites[frameIndex].setScale(nscale);
		}
	}
}
