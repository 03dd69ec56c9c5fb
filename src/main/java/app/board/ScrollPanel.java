/*
 * Runs a horizontally scrolling rack of Piece objects that slides on and off screen, draws a tiled
 * backdrop, the pieces and a segmented scroll bar, and moves pieces between the rack and the
 * parent Board. Each frame, update applies any pendingState transition, advances the slide, fling
 * and piece animations and recomputes the indicator's segment alphas. draw then renders using
 * offsetX for the slide, scrollOffset plus flingDelta for the scroll, and baseX. onTouch scrolls
 * the strip and starts a fling on release; when a selected piece is pulled past the strip edge
 * into the overscroll band, onTouch removes it and hands it to parent.selected. updateDropIndex
 * tracks where a dragged piece would land and insertItem puts it there; settle runs before
 * scrollOffset is changed directly, so any active fling is folded in first.
 */
package app.board;

import android.view.MotionEvent;

import java.util.ArrayList;

import app.anim.AnimationState;
import app.anim.PlaybackSequence;
import app.anim.TweenAnimation;
import app.audio.SoundManager;
import app.graphics.atlas.Sprite;
import app.graphics.atlas.TextureManager;
import mobi.tepexob.gamelib.GLView;

/**
 * Horizontal strip of pieces that slides in from the right edge, scrolls along x, and lets a piece
 * be dragged out or dropped in.
 */
public class ScrollPanel {
	/**
	 * Slide states: STATE_SHOWN_OFF animates offsetX toward 0 and STATE_HIDDEN_OFF toward the
	 * screen width; update turns them into STATE_VISIBLE and STATE_NONE when their tween ends.
	 */
	static final int STATE_NONE = 0, STATE_SHOWN_OFF = 1, STATE_VISIBLE = 2, STATE_HIDDEN_OFF = 3;
	
	final static int BACK_COUNT = 1;
	
	/**
	 * Full slide time in ms; update scales it by the share of the screen still to travel.
	 */
	final static int ANIM_DURATION = 500;
	/**
	 * Duration in ms of the short scroll corrections after a piece leaves, and of the scroll-back
	 * on hide.
	 */
	final static int ANIM_SWAP_DURATION = 200;
	
	/**
	 * Horizontal slide offset added to everything drawn: the screen width means fully off to the
	 * right, 0 means in place.
	 */
	public float offsetX;
	/**
	 * After every clamp, scrollOffset stays within [viewWidth - contentWidth, 0]; contentWidth is
	 * firstOffset plus itemSize per item.
	 */
	public float scrollOffset, contentWidth, topPosition;
	
	/**
	 * Current displacement of a running flingAnim; it is drawn and hit-tested on top of
	 * scrollOffset until settle or update folds it in.
	 */
	public float flingDelta;
	
	/**
	 * -1 means no transition is queued; any other value is applied as state on the next update.
	 */
	public int pendingState = -1;
	public int state;
	
	public ArrayList<Piece> items;
	public Piece selected;
	
	public final Sprite[] backParts;
	public final int backId;
	
	public final int partCount;
	/**
	 * Random backdrop tile index per slot, cycled with counter % partCount in draw.
	 */
	public final int[] partVariants;
	
	public final Sprite backEnd;
	public final float itemGap, itemSize, firstOffset;
	public final float dragScale;
	
	public final int visibleCount;
	
	public final boolean fromTop;
	public final float viewWidth, panelHeight;
	
	public int dropIndex;
	public final Sprite dropMarkerStart, dropMarkerEnd;
	
	public boolean showShadow;
	
	public final AnimationState shadowAnim;
	
	public final Indicator indicator;
	public AnimationState stateAnim;
	
	public float velocity;
	/**
	 * overscroll is the extra band beyond the strip where touches still count; it is used to pull
	 * a piece out.
	 */
	public final float baseX, overscroll;
	
	public float lastTouchX = -1;
	/**
	 * True when the fling moves content rightward, so update checks the scrollOffset 0 limit
	 * first.
	 */
	public boolean reverse;
	
	public AnimationState flingAnim;
	public long lastTouchTime;
	
	public final Board parent;
	
	public boolean touching = false;
	
	public ScrollPanel(Board parent, boolean fromTop, float viewWidth, float rackWidth, float baseX, float topPosition) {
		this.parent = parent;
		this.fromTop = fromTop;
		
		// fraction ends as the smallest gap / (gap + 2 * second column) over all LEVEL_TABLE rows;
		// a row of 2 and 4 gives 0.2.
		float fraction = Float.MAX_VALUE;
		int i = 0;
		
		while(i < LevelConfig.LEVEL_TABLE.length) {
			float gap = LevelConfig.LEVEL_TABLE[i][0];
			float totalWidth = gap + 2 * LevelConfig.LEVEL_TABLE[i][1];
			
			float frac = gap / totalWidth;
			
			if(fraction > frac) {
				fraction = frac;
			}
			
			i++;
		}
		
		this.viewWidth = viewWidth;
		
		float indicatorOffset = rackWidth * 0.2f;
		
		this.panelHeight = rackWidth / 1.25f;
		
		this.overscroll = this.panelHeight * 1.0f;
		
		this.baseX = baseX;
		
		// A bottom panel moves down by indicatorOffset so the indicator bar fits above it; for a
		// top panel, indicatorY puts the bar below it instead.
		this.topPosition = topPosition + (fromTop ? 0 : indicatorOffset);
		
		float indicatorY = (fromTop ? indicatorOffset/2 + this.panelHeight : -indicatorOffset/2);
		
		this.itemSize = this.panelHeight;
		
		// With itemSize 100 and fraction 0.2, itemGap is 20 / 1.04, about 19.2, and is used as the
		// piece size; firstOffset is (1 - 0.16) * 100 = 84.
		this.itemGap = fraction * this.itemSize / (1 + 0.2f * fraction);
			
		this.dragScale = this.itemGap * 0.25f;
		
		this.firstOffset = (1 - fraction * 0.8f) * this.itemSize;
		
		// Tiles needed to cover the view, e.g. 480 / 80 rounds up to 6; partCount doubles it.
		this.visibleCount = (int)Math.ceil((double)this.viewWidth / (double)this.itemSize);
		
		this.scrollOffset = 0;
		
		indicator = new Indicator(indicatorOffset, indicatorY);
		
		dropIndex = -1;
		flingAnim = null;
		
		flingDelta = 0;
		
		//Markers for drag location
		int markerColor = 0xb000ff00;
		
		dropMarkerEnd = new Sprite(0, 0.5f);
		dropMarkerEnd.setVertexColors(firstOffset, panelHeight, markerColor);
		
		markerColor = 0x60ff8080;
		
		dropMarkerStart = new Sprite(0, 0.5f);
		dropMarkerStart.setVertexColors(viewWidth, panelHeight, markerColor);
		
		//Create atlas back-image elements
		backId = TextureManager.loadAjpTexture("Gui/panel_part_back");
		
		backParts = new Sprite[BACK_COUNT];
		
		for(int j = 0; j < BACK_COUNT; j++) {
			Sprite part = Sprite.create();
			
			part.setTextureAtlas(backId, j);
			
			GLView.Sprite2DSetColorOne(part.handle, 0xffffffff);
			
			backParts[j] = part;
			backParts[j].setWidth(itemSize);
		}
		
		Sprite endPart = Sprite.create();
		
		endPart.setTextureAtlas(backId, 0);
		
		GLView.Sprite2DSetColorOne(endPart.handle, 0xff808080);
		
		backEnd = endPart;
		backEnd.setWidth(itemSize);
		
		//Pre-calculate back-images
		partCount = visibleCount * 2; 
		
		partVariants = new int[partCount];
		
		for(int j = 0; j < partVariants.length; j++) {
			partVariants[j] = GLView.random.nextInt(BACK_COUNT);
		} 
		
		items = new ArrayList<Piece>();
		
		// Starts fully off screen to the right, matching STATE_NONE.
		offsetX = GLView.screenWidth;
		
		showShadow = false;
		
		//Vertical bobbing animation
		float[] shadowKeys = {0, 0, 0, indicatorOffset / 4, 0, indicatorOffset / 2, 0, indicatorOffset, 
				0, indicatorOffset / 2, 0, indicatorOffset / 4, 0, 0, 0};
		
		// The key values rise to indicatorOffset and fall back; while showShadow is set, draw adds
		// the current value as a vertical offset to the backdrop and the pieces.
		shadowAnim = new PlaybackSequence(shadowKeys, 1000, true);
		
		state = STATE_NONE;
	}
	
	/**
	 * Segmented scroll bar of SEGMENT_COUNT spinning sprites: segmentAlpha holds each segment's
	 * coverage, which update recomputes from position and visibleLength, and alpha scales all of
	 * them.
	 */
	public class Indicator {
		public final float baseY, segmentWidth;
		public boolean visible;
		
		public final AnimationState spinAnim;
		public final AnimationState sweep;
		
		public final Sprite[] segments;
		public final int[] segmentAlpha;
		
		public float visibleLength, position;
		public float alpha;
		public boolean dirty;
		
		private static final int SEGMENT_COUNT = 32;
		
		public Indicator(float segmentWidth, float baseY) {
			this.baseY = baseY;
			
			visibleLength = -1;
			position = -1;
			
			dirty = false;
			
			final float[] sweepKeys = {1, 1, 0};
			final int[] durations = {2000, 2000};
			
			sweep = new PlaybackSequence(sweepKeys, durations, false);
			
			alpha = 0;
			
			// Segments evenly divide viewWidth; the constructor argument only caps the sprite
			// width, at 1.5 times the smaller of the two.
			this.segmentWidth = viewWidth / SEGMENT_COUNT;
			
			float width = Math.min(this.segmentWidth, segmentWidth) * 1.5f;
			
			int textureId = TextureManager.loadAjpTexture("Gui/elems");
			
			segments = new Sprite[SEGMENT_COUNT];
			segmentAlpha = new int[SEGMENT_COUNT];
			
			for(int j = 0; j < SEGMENT_COUNT; j++) {
				segmentAlpha[j] = 255;
				
				Sprite segment = Sprite.create();
				
				segment.setTextureAtlas(textureId, 5);
				
				segments[j] = segment;
				segments[j].setWidth(width);
			}
			
			spinAnim = new TweenAnimation(0, 360, 2000, true);
		}
		
		/**
		 * Shows the bar only when size exceeds visibleCount. visibleLength is the visible share of
		 * the content mapped onto viewWidth, so it shrinks as items are added.
		 */
		public static void show(Indicator indicator, int size) {
			indicator.visible = size > indicator.panel().visibleCount;
			
			if(indicator.visible) {
				
				ScrollPanel panel = indicator.panel();
				
				float scrollSize = panel.itemSize * size;
				
				// With viewWidth 480, firstOffset 84, itemSize 100 and 8 items, this is 396 / 800
				// * 480 = 237.6.
				indicator.visibleLength = ((panel.viewWidth - panel.firstOffset) / scrollSize) * panel.viewWidth;
				
				indicator.dirty = true;
				
				indicator.alpha = 0;
				
				// Restarting the sweep on every show or touch brings the bar back; applyAlpha then
				// pushes its current value into every segment color.
				indicator.sweep.restart();
				indicator.applyAlpha(indicator.sweep.value);
			}
		}
		
		public static void reset(Indicator indicator) {
			indicator.sweep.restart();
			
			indicator.applyAlpha(indicator.sweep.value);
		}
		
		/**
		 * Skips work when alpha is unchanged; update sets alpha to -1 to force a repaint after
		 * segmentAlpha changes.
		 */
		public final void applyAlpha(float alpha) {
			if(this.alpha != alpha) {
				this.alpha = alpha;
				
				for(int j = 0; j < SEGMENT_COUNT; j++) {
					int val = (int)(segmentAlpha[j] * this.alpha);
					
					// All four channels get the same value, e.g. segmentAlpha 255 with alpha 0.5
					// gives 127 in each byte.
					segments[j].setColor(val << 24 | val | val << 8 | val << 16);
				}
			}
		}
		
		private ScrollPanel panel() {
			return ScrollPanel.this;
		}
	}
	
	public boolean onTouch(int action, float x, float y) {
		
		boolean retVal = false;
		// Touches count only while visible, and only inside the strip or the overscroll band below
		// a top strip or above a bottom one.
		if(state == ScrollPanel.STATE_VISIBLE) {
			if(fromTop && y >= topPosition && y < topPosition + panelHeight + overscroll ||
					!fromTop && y >= topPosition - overscroll && y < topPosition + panelHeight) {
			} else {
				return false;
			}
		} else {
			return false;
		}
		
		switch(action) {
		case MotionEvent.ACTION_DOWN: {
			// A press must start on the strip itself; the overscroll band only serves later moves.
			if(fromTop && y >= topPosition + panelHeight || !fromTop && y < topPosition) {
				return false;
			} else {
				touching = true;
				
				// Lowers any piece still raised from an earlier touch before picking a new one.
				if(selected != null) {
					selected.moveUp(dragScale);
				}
				
				selected = null;
				
				// Stops a running fling where it is, so the finger grabs the content at its drawn
				// position.
				settle(false);
				
				lastTouchX = x;
				
				lastTouchTime = System.currentTimeMillis();
				
				velocity = 0;
				
				Piece item;
				
				// Hit-tests in content coordinates, from the last item back, and raises the hit
				// piece by dragScale.
				for(int j = items.size() - 1; j >= 0; --j) {
					item = items.get(j);
					
					if(item.hitTest(x - scrollOffset - flingDelta, y)) {
						item.moveUp(-dragScale);
						
						selected = item;
						
						break;
					}
				}
				
				Indicator.reset(indicator);
				
				if(!retVal && showShadow) {
					showShadow = false;
				}
				
				return true;
			}
		}
		case MotionEvent.ACTION_UP: 
			
			if(!touching) {
				return false;
			} else {
				touching = false;
			}
			
			Indicator.reset(indicator);
			
			if(selected != null) {
				selected.moveUp(dragScale);	
			}
			
			selected = null;
			
			// Only content wider than the view gets a fling.
			if(contentWidth > viewWidth) {
				settle(false);
				
				if(velocity != 0) {
					// Velocity in pixels per ms is scaled to a 512-wide screen; e.g. 20 px in 10
					// ms on a 1024 screen gives 1, which becomes a 1000 px fling over 1000 ms.
					velocity = velocity * 512f / GLView.screenWidth;
					
					reverse = Math.signum(velocity) >= 0;
					
					flingAnim = new TweenAnimation(0, velocity * 1000, 1000, 3);
				}
				
				flingDelta = 0;
			}
			
			return true;
		case MotionEvent.ACTION_MOVE: 
			if(!touching) {
				return false;
			}
			
			Indicator.reset(indicator);
			
			// Scrolls unless a selected piece has been moved past the strip edge into the
			// overscroll band; that case pulls the piece out.
			if(selected == null || (!fromTop && y >= topPosition || fromTop && y < topPosition + panelHeight)) {
				float delta = x - lastTouchX;
				
				// Content that fits the view does not scroll.
				if(contentWidth <= viewWidth) {
					return false;
				} else if(contentWidth > viewWidth) {
					long elapsed = System.currentTimeMillis() - lastTouchTime;
					
					if(elapsed > 0 && delta != 0) {
						velocity = delta / elapsed;
					}
				}
				
				lastTouchTime = System.currentTimeMillis();
				
				settle(false);
				
				// delta is added directly, so content follows the finger; e.g. viewWidth 480 and
				// contentWidth 884 bound scrollOffset to [-404, 0] below.
				scrollOffset = scrollOffset + delta;
				
				lastTouchX = x;
				
				// Clamps scrollOffset to [viewWidth - contentWidth, 0].
				if(scrollOffset >= 0) {
					scrollOffset = 0;
				} else {
					if(scrollOffset < viewWidth - contentWidth) {
						scrollOffset = viewWidth - contentWidth;
					}
				}
				
				break;
			} else {
				//Piece dragged out of the panel
				float dropX = x - scrollOffset - flingDelta;
				
				SoundManager.play(14);
				
				// Hands the piece to the board; dropX is the touch in content coordinates, taken
				// before the scroll changes below.
				parent.selected = selected;
				
				dropIndex = -1;
				
				int index = items.indexOf(selected);
				
				if(index >= 0) {
					items.remove(selected);
					
					int count = items.size();
					
					// Closes the gap by shifting every later piece one slot left.
					for(int j = index; j < count; j++) {
						items.get(j).moveSideways(-itemSize);
					}
					
					contentWidth = itemSize * count + firstOffset;
					
					// Folds any fling in before choosing a correction for the shorter content.
					settle(true);
					
					if(contentWidth <= viewWidth) {
						if(scrollOffset != 0) {
							flingAnim = new TweenAnimation(0, -scrollOffset, ANIM_SWAP_DURATION, false);
							
							reverse = Math.signum(-scrollOffset) >= 0;
						}	
					} else {
						// Empty space at the right end: e.g. viewWidth 480, contentWidth 784 and
						// scrollOffset -404 leave 100, so the strip scrolls right by 100 to -304.
						float maxScroll = (viewWidth - scrollOffset - contentWidth);
						
						if(maxScroll > 0) {
							flingAnim = new TweenAnimation(0, maxScroll, ANIM_SWAP_DURATION, false);
							
							reverse = true;
						}
					}
					
					flingDelta = 0;
					
					Indicator.show(indicator, count);
				}
				
				// indexOf was checked above, but parent.selected is used even when the piece was not
				// found in items.
				parent.selected.setSize(parent.dragSize, true);
				parent.selected.beginDrag(dropX, y);
				
				// Notifies parent.turns of the changed rack, then ends this touch so later moves
				// go to the board's drag.
				parent.turns.onRackChanged(this);
				
				selected = null;
				touching = false;
			}
			
			return true;
		}
		
		return true;
	}
	
	/**
	 * Commits the current fling displacement into scrollOffset, clamps it and drops the fling;
	 * forcePhysical reads getValue() instead of the cached value field. Does nothing when no fling
	 * is running.
	 */
	public final void settle(boolean forcePhysical) {
		if(flingAnim == null) {
			return;
		}
		
		if(forcePhysical) {
			flingDelta = flingAnim.getValue();
		} else {
			flingDelta = flingAnim.value;
		}
		
		scrollOffset += flingDelta;
		
		if(scrollOffset > 0) {
			scrollOffset = 0;
		} else if(scrollOffset < viewWidth - contentWidth) {
			scrollOffset = viewWidth - contentWidth;
		}

		flingDelta = 0;
		
		this.flingAnim = null;
	}
	
	public void draw(boolean input) {
		float drawX;
		float drawY;
		
		if(state == STATE_NONE) {
			return;
		}
		
		// Content x origin for the backdrop: baseX shifted by scroll and fling, with offsetX added
		// per tile below.
		drawX = baseX + scrollOffset + flingDelta;
		
		drawY = this.topPosition + panelHeight / 2;
		
		int count = items.size();
		
		//Indicator
		if(state == STATE_VISIBLE) {
			final float fieldScaleX = offsetX + baseX;
			
			if(indicator.visible) {
				final float rotation = indicator.spinAnim.value;
				
				// Segment i centers at offsetX + baseX + (i + 0.5) * segmentWidth and spins with a
				// phase of i * 360 / 32 degrees, spreading a full turn over the bar.
				final float valueX = fieldScaleX + indicator.segmentWidth * 0.5f;
				final float valueY = this.topPosition + indicator.baseY;
				final float segWidth = indicator.segmentWidth;
				
				final Sprite[] segments = indicator.segments;
				
				for(int segIndex = 0; segIndex < Indicator.SEGMENT_COUNT; segIndex++) {
					if(indicator.segmentAlpha[segIndex] > 0) {
						GLView.Sprite2DDrawRot(segments[segIndex].handle, valueX + segIndex * segWidth,
								valueY, rotation + (360f * segIndex) / Indicator.SEGMENT_COUNT);
					}
				}
			}
		}
		
		// First tile under the left edge; e.g. drawX -250 and itemSize 100 give 2, and the loop
		// draws tiles 2 to 10 when visibleCount is 6.
		int endPartIndex = (int) (-drawX / itemSize);
		// Tile 0 and tile backStep use the end sprite; backStep is the slot after the last item,
		// or visibleCount when there are few items.
		int backStep = Math.max(count + 1, visibleCount);
		
		float shadow = (showShadow ? shadowAnim.value : 0);
		
		float backY = drawY + shadow;
		float startX = drawX - firstOffset / 2;
		
		for(int counter = endPartIndex; counter <= endPartIndex + visibleCount + 2; counter++) {
			float x = offsetX + counter * itemSize + startX;
			
			if(counter == 0 || counter == backStep) {
				GLView.Sprite2DDraw(backEnd.handle, x, backY);
			} else {
				int counterValue = partVariants[counter % partCount];
				GLView.Sprite2DDraw(backParts[counterValue].handle, x, backY);
			}
		}
		
		if(input) {
			//Drop markers
			if(dropIndex != -1) {
				// dropMarkerStart spans the whole view; dropMarkerEnd, firstOffset wide, marks the
				// slot at dropIndex.
				GLView.Sprite2DDraw(dropMarkerStart.handle, baseX + offsetX, drawY);
				
				GLView.Sprite2DDraw(dropMarkerEnd.handle, offsetX + (drawX + dropIndex * itemSize), drawY);
			}
		}
		
		if(count == 0) {
			return;
		}
		
		//Items in scroll panel
		drawX = offsetX + scrollOffset + flingDelta;
		
		for(Piece item : items) {
			float x = drawX + (item.position.x + item.dragX + item.offsetX);
			
			// Skips pieces lying more than their currentScale beyond either screen edge.
			if(x < -item.currentScale || x > GLView.screenWidth + item.currentScale) {
				continue;
			}
			
			item.draw(x, item.position.y + item.dragY + item.offsetY + shadow);
		}
	}
	
	/**
	 * Queues a slide-out only from a visible or sliding-in panel; other states ignore the call.
	 */
	public void scheduleHide() {
		if(state == STATE_VISIBLE) {
			pendingState = STATE_HIDDEN_OFF;
		} else if(state == STATE_SHOWN_OFF) {
			pendingState = STATE_HIDDEN_OFF;
		}
	}
	
	public int countType(int kind) {
		int count = 0;
		
		for(Piece piece : items) {
			if(kind == piece.kind) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Appends pieces one slot apart starting after firstOffset and recomputes contentWidth.
	 * Existing items are not repositioned, so call it on an empty list or accept overlap.
	 */
	public void addItems(ArrayList<Piece> pieces) {
		// The first piece centers at baseX + firstOffset + itemGap / 2, e.g. 0 + 84 + 9.6 = 93.6,
		// and with itemSize 100 the next ones sit at 193.6 and so on.
		float initialPositionX = baseX + firstOffset;
		float positionX = initialPositionX + itemGap / 2;
		float positionY = topPosition + panelHeight / 2;
		
		// Same per-side piece state that insertItem assigns.
		int state = fromTop ? 5 : 1;
		
		for(Piece piece : pieces) {
			piece.setSize(itemGap, false);
			
			items.add(piece);
			
			piece.position.set(positionX, positionY);
			
			piece.state = state;
			
			positionX += itemSize;
		}
		
		int count = items.size();
		
		contentWidth = firstOffset + itemSize * count;
		
		Indicator.show(indicator, count);
	}
	
	public boolean insertItem(Piece newItem) {
		// Outside a slot the piece is not taken: commitOffset is called on it and false is
		// returned.
		if(state != STATE_VISIBLE) {
			return false;
		} else if(dropIndex == -1) {
			newItem.commitOffset();
			return false;
		}
		
		float offset = baseX + dropIndex * itemSize + firstOffset;
		float positionX = offset + itemGap / 2;
		float positionY = topPosition + panelHeight / 2;
		
		// Rebases the piece from screen to content coordinates, so moveTo animates it from where
		// it is drawn into the slot.
		newItem.position.set(newItem.getScreenX() - scrollOffset, newItem.getScreenY());
		
		newItem.moveTo(positionX, positionY);
		
		newItem.state = (fromTop ? 5 : 1);
		
		newItem.setSize(itemGap, true);
		
		int count = items.size();
		
		// Shifts pieces at and after dropIndex one slot right to open the slot.
		for(int i = dropIndex; i < count; i++) {
			items.get(i).moveSideways(itemSize);
		}
		
		items.add(dropIndex, newItem);
		
		count++;
		
		contentWidth = firstOffset + itemSize * count;
		
		// Content that now fits the view resets the scroll to 0.
		if(contentWidth <= viewWidth) {
			scrollOffset = 0;
		}
		
		dropIndex = -1;
		
		Indicator.show(indicator, count);
		
		SoundManager.play(17);
		
		return true;
	}
	
	public void update(int deltaTime) {
		if(pendingState != -1) {
			// A real transition cancels any fling, ends the touch and lowers a raised piece;
			// requesting the current state just clears the request.
			if(pendingState != state) {
				settle(false);
				
				touching = false;
				
				if(selected != null) {
					selected.moveUp(dragScale);
				}
				
				selected = null;
			} else {
				pendingState = -1;
			}
		}
		
		switch(pendingState) {
		case STATE_HIDDEN_OFF:
			final float screenWidth = GLView.screenWidth;
			
			// Duration scales with the distance left: offsetX 0 on a 1000-wide screen takes 500
			// ms, offsetX 500 takes 250 ms.
			stateAnim = new TweenAnimation(offsetX, screenWidth, 
					(int)((screenWidth - offsetX) / screenWidth * ANIM_DURATION), 3);
			
			// scrollOffset jumps to 0 while the fling starts at the old offset, so the drawn strip
			// eases back to the start during the slide.
			this.flingAnim = new TweenAnimation(scrollOffset, 0, ANIM_SWAP_DURATION, false);
			
			scrollOffset = 0;
			
			reverse = false;
			
			break;
		case STATE_VISIBLE:
			stateAnim = null;
			
			offsetX = 0;
			
			break;
		case STATE_SHOWN_OFF:
			// From the constructor's offsetX of the screen width, this takes the full
			// ANIM_DURATION.
			stateAnim = new TweenAnimation(offsetX, 0, 
					(int)(offsetX / GLView.screenWidth * ANIM_DURATION), 3);
			
			break;
		case STATE_NONE:
			offsetX = GLView.screenWidth;
			
			stateAnim = null;
			
			break;
		}
		
		if(pendingState != -1) {
			// Applies the queued state after its entry action; states queued in the block below
			// wait for the next update.
			state = pendingState;
			
			pendingState = -1;
		}
		
		if(state == STATE_NONE) {
			return;
		}
		
		if(flingAnim != null) {
			flingDelta = flingAnim.advance(deltaTime);
			
			boolean isComplete = false;
			
			// Stops at the 0 limit for rightward flings and at viewWidth - contentWidth otherwise,
			// or commits the full distance once the tween ends.
			if(reverse && scrollOffset + flingDelta > 0) {
				scrollOffset = 0;
				isComplete = true;
			} else if(scrollOffset + flingDelta < viewWidth - contentWidth) {
				scrollOffset = viewWidth - contentWidth;
				isComplete = true;
			} else if(!flingAnim.active) {
				scrollOffset = scrollOffset + flingDelta;
				isComplete = true;
			}
			
			if(isComplete) {
				if(scrollOffset > 0) {
					scrollOffset = 0;
				}
				
				flingDelta = 0;
				flingAnim = null;
			}
		}
		
		if(state == ScrollPanel.STATE_SHOWN_OFF) {
			offsetX = stateAnim.advance(deltaTime);
			
			// Completion is queued, so the state changes on the next update.
			if(!stateAnim.active) {
				pendingState = ScrollPanel.STATE_VISIBLE;
			}
		} else if(state == ScrollPanel.STATE_VISIBLE) {
			if(showShadow) {
				shadowAnim.advance(deltaTime);
			}
		} else if(state == ScrollPanel.STATE_HIDDEN_OFF) {
			offsetX = stateAnim.advance(deltaTime);
			
			if(!stateAnim.active) {
				pendingState = ScrollPanel.STATE_NONE;
			}
		
		}
		
		for(Piece item : items) {
			item.update(deltaTime);
		}
		
		if(indicator.visible) {
			// Maps the current scroll position onto viewWidth, in the same units as visibleLength.
			final float position = -(scrollOffset + flingDelta) / (itemSize * items.size()) * viewWidth;
			
			// With scrollOffset -200, itemSize 100, 8 items and viewWidth 480, position is 120.
			if(indicator.position != position) {
				indicator.dirty = true;
				indicator.position = position;
			}
			
			if(indicator.dirty) {
				// -1 forces applyAlpha below to repaint with the new segmentAlpha values.
				indicator.alpha = -1;
				
				// Segments before indexTo are hidden. indexTo is fractionally faded by how far
				// position reaches into it.
				int indexTo = (int)(indicator.position / indicator.segmentWidth);
				int indexToAlphaInv = 255 - (int)(indicator.position % indicator.segmentWidth * 255f / indicator.segmentWidth);
				
				for(int i = 0; i < indexTo; i++) {
					indicator.segmentAlpha[i] = 0;
				}
				
				// Last segment the bar reaches. Continuing the example with segmentWidth 15 and
				// visibleLength 237.6: indexTo is 8 with alpha 255 and indexFrom is 23 with alpha
				// 214, segments 0-7 and 24-31 get 0, and 9-22 are full.
				int indexFrom = (int)((indicator.position + indicator.visibleLength) / indicator.segmentWidth);
				
				// Clamped to the last segment, which is then drawn at full alpha.
				if(indexFrom > Indicator.SEGMENT_COUNT - 1) {
					indexFrom = Indicator.SEGMENT_COUNT - 1;
				}
				
				int indexFromAlpha;
				
				if(indexFrom < Indicator.SEGMENT_COUNT - 1) {
					indexFromAlpha = (int)((indicator.position + indicator.visibleLength) % indicator.segmentWidth * 255f / indicator.segmentWidth);
				} else {
					indexFromAlpha = 255;
				}
				
				for(int i = indexFrom + 1; i < Indicator.SEGMENT_COUNT; i++) {
					indicator.segmentAlpha[i] = 0;
				}
				
				// Writes the two edge alphas after the clearing loops so they are not overwritten.
				// indexTo is not bounded here, so the position must stay below viewWidth.
				indicator.segmentAlpha[indexTo] = indexToAlphaInv;
				indicator.segmentAlpha[indexFrom] = indexFromAlpha;
				
				for(int i = indexTo + 1; i < indexFrom; i++) {
					indicator.segmentAlpha[i] = 255;
				}
				
				indicator.dirty = true;
			}
			
			indicator.applyAlpha(indicator.sweep.advance(deltaTime));
			
			indicator.spinAnim.advance(deltaTime);
		}
	}

	/**
	 * Sets dropIndex from the piece's screen position when it lies over the panel band; it is
	 * capped at items.size() so appending is allowed. For a bottom panel the check includes
	 * Piece.SLIDE_DISTANCE. Returns whether the piece is over the panel.
	 */
	public boolean updateDropIndex(Piece piece) {
		float param = piece.getScreenY();
		
		if(!fromTop) {
			param += Piece.SLIDE_DISTANCE;
		}
		
		if(param >= topPosition && param < topPosition + panelHeight) {
			// Content x divided by itemSize and truncated; e.g. screen x 350, scrollOffset -200
			// and itemSize 100 give 5.
			int index = (int) ((piece.getScreenX() - scrollOffset - flingDelta) / itemSize);
			
			dropIndex = index > items.size() ? items.size() : index;
			
			return true;
		} else {
			dropIndex = -1;
		}
		
		return false;
	}
	
}
