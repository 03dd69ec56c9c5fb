/*
 * A board tile that is hit-tested and drawn from a base sprite, an optional shadow, a body and
 * three rotated arrow sprites. Its drawn spot is position plus dragX/dragY plus offsetX/offsetY.
 * Moves shift position at once and tween the offset from the negative move back to zero, so the
 * tile appears to slide. update() advances the size tween and the motion channels and copies
 * channels 2 and 3 into offsetX/offsetY. The state value selects what draw() renders and whether
 * hitTest() responds.
 */
package app.board;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.anim.AnimationGroup;
import app.anim.TweenAnimation;
import app.graphics.atlas.ShaderProgram;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import app.resources.Units;

import java.util.ArrayList;

import mobi.tepexob.gamelib.GLView;

public class Piece {
  public static final float SLIDE_DISTANCE = Units.dpToPx(10.0f);
  /**
   * Static and shared by every piece, and each constructor overwrites it with 2% of the screen
   * width.
   */
  public static float shadowOffset;
  public final Sprite bodySprite;
  public final Sprite baseSprite;
  public final Sprite shadowSprite;
  public final Sprite upArrowSprite;
  public final Sprite downArrowSprite;
  public final Sprite leftArrowSprite;
  public final Board board;
  public final PointF position;
  /**
   * Channel 2 holds the x offset and channel 3 the y offset. update() copies both into
   * offsetX/offsetY each frame.
   */
  public final AnimationGroup motion;
  public final float scale;
  public final int mode;
  public final int stageIndex;
  public final int kind;
  public final int column;
  public final int row;
  /**
   * currentScale is the rendered width factor, while size and halfSize are the target used for hit
   * testing. They differ while sizeAnimation runs.
   */
  public float currentScale;
  public float size;
  public float halfSize;
  public float offsetY;
  public float offsetX;
  public float dragY;
  /**
   * During a drag, position is the touch point and dragX/dragY hold the gap back to where the
   * piece was drawn.
   */
  public float dragX;
  public int state;
  public TweenAnimation sizeAnimation;

  public Piece(
      Board board,
      int atlasTexture,
      int atlasHandle,
      LevelConfig config,
      int bodyFrame,
      int upFrame,
      int downFrame,
      int leftFrame,
      int mode,
      int stageIndex,
      int kind,
      int column,
      int row) {
    this.board = board;
    this.scale = config.inverseRatio;
    this.bodySprite = config.createBorder(bodyFrame);
    this.upArrowSprite = config.createBorder(upFrame);
    this.downArrowSprite = config.createBorder(downFrame);
    this.leftArrowSprite = config.createBorder(leftFrame);
    Sprite base = Sprite.create();
    base.setTextureAtlas(atlasTexture, atlasHandle);
    this.baseSprite = base;
    Sprite s = Sprite.create();
    s.setTextureAtlas(atlasTexture, atlasHandle);
    GLView.Sprite2DSetColorOne(s.handle, 0x80000000);
    this.shadowSprite = s;
    shadowOffset = GLView.screenWidth * 0.02f;
    this.mode = mode;
    this.stageIndex = stageIndex;
    this.kind = kind;
    this.column = column;
    this.row = row;
    // currentScale must be set before setSize, which compares against it. Here 0 differs from 1,
    // so the sprites get zero width until a real size is set.
    this.currentScale = 1.0f;
    this.setSize(0.0f, false);
    this.position = new PointF();
    this.offsetY = 0.0f;
    this.offsetX = 0.0f;
    this.dragY = 0.0f;
    this.dragX = 0.0f;
    AnimationGroup tl = new AnimationGroup();
    // Both channels start as constant zero, so the first update() leaves the offsets at 0.
    tl.setConstant(2, 0.0f);
    tl.setConstant(3, 0.0f);
    this.motion = tl;
    this.state = 0;
  }

  public boolean matches(int kind, int column, int row) {
    return this.kind == kind && this.column == column && this.row == row;
  }

  /**
   * Tests a half-open square centred on position plus offset, ignoring drag. For example, x 100,
   * size 40 and offset 0 accept x from 80 up to but not including 120.
   */
  public boolean hitTest(float x, float y) {
    if (this.state == 6) return false;
    float top = this.position.y - this.halfSize + this.offsetY;
    if (y < top || y >= top + this.size) return false;
    float left = this.position.x - this.halfSize + this.offsetX;
    return x >= left && x < left + this.size;
  }

  public void drawCurrent() {
    draw(this.position.x + this.dragX + this.offsetX, this.position.y + this.dragY + this.offsetY);
  }

  public final void draw(float x, float y) {
    // The shadow is drawn first so the base covers it.
    if (this.state == 3) {
      GLView.Sprite2DDraw(this.shadowSprite.handle, x + shadowOffset, y + shadowOffset);
    }

    GLView.Sprite2DDraw(this.baseSprite.handle, x, y);

    if (this.state == 6) return;

    if (this.state == 10) {
      ShaderProgram.useProgram(4);
      GLView.ProgramSetTime(this.board.timer.value);
      GLView.Sprite2DDraw(this.bodySprite.handle, x, y);
      GLView.Sprite2DDrawRot(this.leftArrowSprite.handle, x, y, -90.0f);
      GLView.Sprite2DDrawRot(this.downArrowSprite.handle, x, y, 180.0f);
      GLView.Sprite2DDrawRot(this.upArrowSprite.handle, x, y, 90.0f);
      // Restores the program selected by ShaderProgram.index after the time-driven shader pass.
      ShaderProgram.useProgram(ShaderProgram.index);
    } else {
      GLView.Sprite2DDrawRot(this.downArrowSprite.handle, x, y, 180.0f);
      GLView.Sprite2DDrawRot(this.upArrowSprite.handle, x, y, 90.0f);
      // In the normal branch the body is drawn with additive blending, then blending is reset
      // before the left arrow.
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
      GLView.Sprite2DDraw(this.bodySprite.handle, x, y);
      TextureManager.setBlendNormal();
      GLView.Sprite2DDrawRot(this.leftArrowSprite.handle, x, y, -90.0f);
    }
  }

  public void drawScrolled(float scrollX) {
    float x = this.position.x + this.dragX + this.offsetX + scrollX;
    // Skip pieces that are entirely off screen horizontally.
    if (x < -this.currentScale || x > GLView.screenWidth + this.currentScale) return;
    draw(x, this.position.y + this.dragY + this.offsetY);
  }

  public float getScreenX() {
    return this.position.x + this.dragX + this.offsetX;
  }

  public float getScreenY() {
    return this.position.y + this.dragY + this.offsetY;
  }

  /**
   * Position jumps by delta while the y channel tweens from -delta to 0 over 200. With delta 50,
   * the piece is first drawn at its old y and then slides 50 down.
   */
  public void moveUp(float delta) {
    this.position.set(this.position.x, this.position.y + delta);
    this.motion.setConstant(2, 0.0f);
    this.motion.setAnimation(3, new TweenAnimation(-delta, 0.0f, 200, 0));
  }

  public void moveSideways(float delta) {
    this.position.set(this.position.x + delta, this.position.y);
    this.motion.setAnimation(2, new TweenAnimation(-delta, 0.0f, 200, 0));
    this.motion.setConstant(3, 0.0f);
  }

  public void placeInSlot() {
    this.setHighlight(true);
    // For example, stage.size 4, row 2 and column 1 give key 9. The contains check keeps each
    // key in the list once.
    LevelManager.Stage stage = LevelManager.stageAt(mode, stageIndex);
    // Record this piece's index as solved for its stage.
    int key = stage.size * this.row + this.column;
    ArrayList<Integer> solved = LevelManager.solvedIndices[stage.mode];
    if (!solved.contains(key)) {
      solved.add(key);
    }
    this.state = 6;
  }

  /**
   * Folds drag and offset into position so the piece stays where it is drawn, then clears both
   * channels.
   */
  public void commitOffset() {
    this.position.set(this.position.x + this.dragX + this.offsetX, this.position.y + this.dragY + this.offsetY);
    this.dragX = 0.0f;
    this.dragY = 0.0f;
    this.offsetX = 0.0f;
    this.offsetY = 0.0f;
    this.motion.setConstant(2, 0.0f);
    this.motion.setConstant(3, 0.0f);
    this.setHighlight(true);
    this.state = 0;
  }

  /**
   * true sets every sprite except base and shadow to one colour, and false sets a different
   * colour.
   */
  public final void setHighlight(boolean active) {
    int color = active ? 0xFFFFFFFF : 0xFFFF0000;
    this.downArrowSprite.setColor(color);
    this.leftArrowSprite.setColor(color);
    this.upArrowSprite.setColor(color);
    this.bodySprite.setColor(color);
  }

  public void beginDrag(float touchX, float touchY) {
    this.offsetY = 0.0f;
    this.offsetX = 0.0f;
    // For example, position.y 210 and touch 200 give dragY 10, and position becomes 200, so the
    // drawn y stays 210.
    this.dragX = this.position.x - touchX;
    this.dragY = this.position.y - touchY;
    this.position.set(this.position.x - this.dragX, this.position.y - this.dragY);
    this.motion.setConstant(2, 0.0f);
    // The y offset tweens to -SLIDE_DISTANCE - dragY, so the drawn y ends at touchY -
    // SLIDE_DISTANCE. With dragY 10, it ends at 200 + 10 - 10 - 10 = 190.
    this.motion.setAnimation(3, new TweenAnimation(0.0f, -SLIDE_DISTANCE - this.dragY, 200, 0));
    this.state = 3;
    this.setHighlight(true);
  }

  public final void setScale(float scale) {
    this.currentScale = scale;
    // Width is currentScale times config.inverseRatio, and base and shadow get the same width.
    scale = this.currentScale * 1.0f * this.scale;
    this.bodySprite.setWidth(scale);
    this.upArrowSprite.setWidth(scale);
    this.downArrowSprite.setWidth(scale);
    this.leftArrowSprite.setWidth(scale);
    this.baseSprite.setWidth(this.currentScale * 1.0f * this.scale);
    this.shadowSprite.setWidth(this.currentScale * 1.0f * this.scale);
  }

  public final void setSize(float size, boolean animate) {
    this.size = size;
    this.halfSize = size / 2.0f;
    // An equal scale returns early, but size and halfSize have already been updated and a running
    // size tween is dropped.
    if (this.currentScale == size) {
      this.sizeAnimation = null;
      return;
    }
    if (animate) {
      // Starting from the running tween's value avoids a jump when the target changes mid-tween.
      float from = (this.sizeAnimation != null) ? this.sizeAnimation.value : this.currentScale;
      this.sizeAnimation = new TweenAnimation(from, size, 200, 0);
      this.setScale(from);
    } else {
      this.setScale(size);
    }
  }

  /**
   * dx and dy are an absolute target, not a delta. For example, position.x 100 and dx 150 give
   * moveX 50, position 150 and offset -50, so the piece is still drawn at 100 and then slides to
   * 150.
   */
  public final void moveTo(float dx, float dy) {
    this.position.set(this.position.x + this.dragX + this.offsetX, this.position.y + this.dragY + this.offsetY);
    this.dragX = 0.0f;
    this.dragY = 0.0f;
    float moveX = 0.0f, moveY = 0.0f;
    // A coordinate of -1 means "stay in place".
    if (dx != -1.0f && dy != -1.0f) {
      moveX = dx - this.position.x;
      moveY = dy - this.position.y;
    }
    this.motion.setAnimation(2, new TweenAnimation(-moveX, 0.0f, 200, 0));
    this.motion.setAnimation(3, new TweenAnimation(-moveY, 0.0f, 200, 0));
    this.position.set(this.position.x + moveX, this.position.y + moveY);
    this.offsetX = -moveX;
    this.offsetY = -moveY;
    this.setHighlight(true);
  }

  /**
   * dt is in the same unit as the 200 tween durations. The size tween runs first, and then the
   * motion channels overwrite offsetX/offsetY, so offsets set directly elsewhere last only until
   * the next call.
   */
  public void update(int dt) {
    float v;
    if (this.sizeAnimation != null) {
      v = this.sizeAnimation.advance(dt);
      if (this.currentScale != v) {
        this.setScale(v);
      }
      // The tween is dropped once inactive, so later setSize calls start again from currentScale.
      if (!this.sizeAnimation.active) {
        this.sizeAnimation = null;
      }
    }
    this.motion.update(dt);
    this.offsetX = this.motion.getValue(2);
    this.offsetY = this.motion.getValue(3);
  }
}
