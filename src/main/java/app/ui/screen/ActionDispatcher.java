/*
 * Keeps a stack of menu dialogs. addItem lays each one out centred and slides it in from above.
 * update ticks every item and its pulse effect, and removes an item once its slide-out has ended.
 * draw paints the items oldest first, with a full-screen sprite under each one. onTouch sends
 * input to the newest item that is not leaving. activate maps an item id and key to game actions
 * on the host, which must be a GameScene.
 */
package app.ui.screen;

import android.content.Intent;
import android.net.Uri;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;

import app.anim.TweenAnimation;
import app.audio.SoundManager;
import app.board.Board;
import app.board.LevelManager;
import app.graphics.atlas.Sprite;
import app.menu.GameScene;
import app.menu.TitleScreen;
import app.puzzle.GameConfig;
import app.puzzle.StringTable;
import app.ui.FrameBorder;
import app.ui.PulseEffect;
import app.ui.lang.NetworkClient;
import mobi.tepexob.gamelib.GLView;
import util.core.Logger;

public class ActionDispatcher {
    public final Host host;
    public final ArrayList<MenuItem> items;
    /**
     * Holds the id of the item at the same index in items. addItem checks it to drop duplicates,
     * and update removes from both lists together.
     */
    public final ArrayList<Integer> itemIds;
    /**
     * Set only by refreshSelection. With no items, empty is true and focused is null; otherwise
     * focused is the first item, which is the oldest one, not the newest.
     */
    public boolean empty;
    public MenuItem focused;
    public final MenuItem.Style defaultStyle;
    public final ClickTarget defaultTarget;
    /**
     * Screen-sized sprite built once here and drawn under every item in draw.
     */
    public final Sprite surface;

    public ActionDispatcher(final Host host, final ClickTarget defaultTarget, final MenuItem.Style defaultStyle) {
        this.surface = new Sprite(0.0f, 0.0f);

        this.surface.setVertexColors(GLView.screenWidth, GLView.screenHeight, Integer.MIN_VALUE);
        this.host = host;
        this.defaultStyle = defaultStyle;
        this.defaultTarget = defaultTarget;
        this.items = new ArrayList<MenuItem>();
        this.itemIds = new ArrayList<Integer>();
        this.empty = true;
        this.focused = null;
    }

    public final void refreshSelection() {
        if (items.isEmpty()) {
            empty = true;
            focused = null;
            return;
        }

        empty = false;
        focused = items.get(0);
    }

    public void addItem(final MenuItem item) {
        final int id = item.id;
        // An item whose id is already shown is ignored entirely: it is not laid out, shown or
        // added.
        if (itemIds.indexOf(id) != -1) {
            return;
        }
        // The default target and style fill in only what the item lacks. Style is compared by
        // value through Style.equals, so any style equal to MenuItem.NONE counts as unset.
        if (defaultTarget != null && item.target == null) {
            item.target = defaultTarget;
        }
        if (item.style.equals(MenuItem.NONE)) {
            item.style = defaultStyle;
        }
        item.container = this;
        Logger.info("dialogs", "show " + id);
        // Dialogs take 90% of the screen width, centred. layout gets a gap of 2% of the width and
        // padding of 1% of the height, and returns the height it needs. Example: on a 1000 by 2000
        // screen the box spans x 50 to 950, and a returned height of 800 gives top 600 and bottom
        // 1400.
        final float width = GLView.screenWidth * 0.9f;
        final float height = item.layout(0.0f, width, GLView.screenWidth * 0.02f, GLView.screenHeight * 0.01f);
        // A dialog taller than the screen is pinned to the top instead of getting a negative top.
        final float top = Math.max(0.0f, (GLView.screenHeight - height) / 2.0f);
        item.bounds = new RectF((GLView.screenWidth - width) / 2.0f, top, (GLView.screenWidth + width) / 2.0f, top + height);
        // onShow runs after layout and after bounds are set, so items can rely on both.
        item.onShow();
        // The offset starts at minus bounds.bottom, so the drawn top (bounds.top plus offset)
        // starts at minus the height and the box sits just above the screen. It then eases to 0
        // over a duration of 400 in dt units.
        item.animation = new TweenAnimation(-item.bounds.bottom, 0.0f, 400, 3);
        // mode 2 is what MenuItem.startFadeOut requires before it will slide the item out. Any
        // phase other than 3 keeps the item eligible for touches.
        item.phase = 1;
        item.mode = 2;
        if (item.controller != null) {
            item.controller.setState(1);
        }
        items.add(item);
        itemIds.add(id);
        refreshSelection();
    }

    public boolean activate(final MenuItem menuItem, final int actionKey) {
        // Every action except toggling the sound ends with the confirm sound.
        boolean playConfirm = true;
        // This cast throws if host is not a GameScene, even for ids that never use the scene.
        final GameScene scene = (GameScene) host;
        Logger.info("dialogs", menuItem.id + " key " + actionKey);
        switch (menuItem.id) {
            case 0:
                SoundManager.play(9);
                break;
            // Key 2 wipes saved level progress for slot 0, disables one title-screen button and
            // puts the start label on another. Any other key just plays sound 0.
            case 1:
                if (actionKey == 2) {
                    SoundManager.play(9);
                    Arrays.fill(LevelManager.progress, 0f);
                    for (int slot = 0; slot < 1; slot++) {
                        LevelManager.prefEditors[slot].clear().commit();
                        LevelManager.currentIndex[slot] = 0;
                        LevelManager.solvedIndices[slot].clear();
                    }
                    final TitleScreen menu = scene.menu;
                    ((ToggleButton) menu.buttons[1][2]).setEnabled(false);
                    ((ToggleButton) menu.buttons[2][0]).setText(StringTable.startLabel);
                    break;
                }
                SoundManager.play(0);
                break;
            case 2:
                SoundManager.play(9);
                // Key 1 calls NetworkClient.request with the scene and a fixed address, then shows
                // the scene overlay. Other keys only get the sounds.
                if (actionKey == 1) {
                    NetworkClient.request(scene, 20, "https://play.google.com", true, null);
                    scene.overlay.visible = true;
                }
                break;
            case 5: {
                // Key 2 stops the GL view from running; other keys play sound 0.
                if (actionKey == 2) {
                    GLView.setRunning(false);
                    break;
                }
                SoundManager.play(0);
                break;
            }
            case 11: {
                // Key 1 opens a fixed web address through an ACTION_VIEW intent started from the
                // scene's host activity.
                if (actionKey == 1) {
                    scene.host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                    break;
                }
                SoundManager.play(0);
                break;
            }
            case 10: {
                // Key 1 opens the address held in the item's payload, which must be a String or
                // the cast throws.
                if (actionKey == 1) {
                    SoundManager.play(10);
                    final String url = (String) menuItem.payload;
                    scene.host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    break;
                }
                SoundManager.play(0);
                break;
            }
            // The key is ignored. The method hides both racks, marks the drop zone solved and sets
            // board state 6 before asking the board's host to restart.
            case 101: {
                scene.board.topRack.scheduleHide();
                scene.board.bottomRack.scheduleHide();
                final Board board = scene.board;
                board.dropZone.solved = true;
                SoundManager.play(0);
                board.state = 6;
                board.host.restartGame(true);
                break;
            }
            case 500: {
                // Id 500 must belong to a ColumnLayout, or this cast throws.
                final ColumnLayout col = (ColumnLayout) menuItem;
                if (actionKey == 3) {
                    // wasMuted holds the state before the flip. When it is true, sound has just
                    // been turned on: the sprite item for key 3 is released or enabled, and sound
                    // 10 plays. Turning sound off sets that control to false instead.
                    final boolean wasMuted = SoundManager.muted;
                    SoundManager.setMuted(!wasMuted);
                    final ColumnLayout.SpriteItem item = col.findSpriteItem(actionKey);
                    final ToggleButton button = item.sprite;
                    if (button != null) {
                        button.setAutoRelease(wasMuted);
                    }
                    else {
                        item.enabled = wasMuted;
                    }
                    if (wasMuted) {
                        SoundManager.play(10);
                    }
                    playConfirm = false;
                    break;
                }
                if (actionKey == 4) {
                    // Key 4 builds an info dialog from StringTable texts (a title, three lines and
                    // two buttons) and pushes it onto the scene's UI layer. The last line is
                    // appended to items directly rather than through addLabel.
                    final ColumnLayout layout = new ColumnLayout(2);
                    layout.addLabel(StringTable.infoTitle, 9.0f, -14614752);
                    layout.addLabel(StringTable.infoLines[0], 6.0f, -1);
                    layout.addLabel(StringTable.infoLines[1], 12.0f, -14614752);
                    final ColumnLayout.LabelItem lastLine = new ColumnLayout.LabelItem(layout, StringTable.infoLines[2], -256);
                    layout.items.add(lastLine);
                    layout.setLeftLabel(StringTable.infoButtons[0]);
                    layout.setRightLabel(StringTable.infoButtons[1]);
                    SoundManager.play(3);
                    layout.style = GameConfig.buttonStyleB;
                    scene.uiLayer.addItem(layout);
                }
                break;
            }
            default: {
                break;
            }
        }
        if (playConfirm) {
            SoundManager.play(9);
        }
        // The result is true for every id and key.
        return true;
    }

    /** Per tick: item updates, the controller effect and the slide; a left item is removed. */
    public void update(final int dt) {
        // The shared border scroll advances once per tick, before any item and even when there are
        // none.
        FrameBorder.scroll.advance(dt);
        // Walking backwards lets the item at i be removed without skipping the next one.
        for (int i = items.size() - 1; i >= 0; i--) {
            final MenuItem item = items.get(i);
            item.onTick(dt);
            item.onUpdate(dt);
            item.animation.advance(dt);
            final PulseEffect fx = item.controller;
            if (fx != null) {
                // A pending state is applied once. The current state is saved as lastState, and
                // the matching animation is chosen (1 show, 2 pulse, anything else hide) and
                // restarted.
                if (fx.pendingState != -1) {
                    fx.lastState = fx.currentState;
                    fx.currentState = fx.pendingState;
                    fx.pendingState = -1;
                    fx.activeAnim = fx.currentState == 1 ? fx.showAnim : fx.currentState == 2 ? fx.pulseAnim : fx.hideAnim;
                    fx.activeAnim.reset();
                }
                // When the active animation's update returns true while in state 1, the effect is
                // asked for state 2, so the pulse follows the entrance.
                if (fx.activeAnim.update(dt) && fx.currentState == 1) {
                    fx.setState(2);
                }
            }
            // An item leaves only after startFadeOut has set phase 3 and its slide-out is no
            // longer active. Both lists then drop index i together, and the focused item is
            // recomputed.
            if (item.phase == 3 && !item.animation.active) {
                item.onExit();
                items.remove(i);
                itemIds.remove(i);
                refreshSelection();
            }
        }
    }

    public void draw() {
        for (final MenuItem item : items) {
            // The full-screen sprite is drawn again before each item, so every newer item lies
            // above the older items and another copy of the sprite.
            GLView.Sprite2DDraw(surface.handle, 0.0f, 0.0f);
            // y is the resting top plus the current slide offset; the border, effect and item are
            // all drawn at it.
            final float y = item.bounds.top + item.animation.value;
            if (item.target instanceof FrameBorder) {
                ((FrameBorder) item.target).drawRow(y, true);
                ((FrameBorder) item.target).drawRow(y + item.bounds.height(), false);
            }
            final PulseEffect fx = item.controller;
            if (fx != null && fx.activeAnim != null) {
                // Channel 0 scales the effect and channel 1 rotates it. Channel 4 becomes the
                // alpha byte over white: a value of 128 gives colour 0x80FFFFFF.
                fx.scaleSprite.setScale(fx.activeAnim.getValue(0));
                fx.scaleSprite.setColor((int) fx.activeAnim.getValue(4) << 24 | 0xFFFFFF);
                GLView.Sprite2DDrawRot(fx.scaleSprite.handle, GLView.screenWidth / 2.0f, y, fx.activeAnim.getValue(1));
            }
            item.onDraw(y);
        }
    }

    /** Only the top item that is not leaving takes the touch. */
    public boolean onTouch(final int action, final float x, final float y) {
        // The search stops at the first item from the top that is not leaving, so older dialogs
        // never see touches. That item's y is shifted back by the slide offset into its resting
        // frame.
        for (int i = items.size() - 1; i >= 0; i--) {
            final MenuItem item = items.get(i);
            if (item.phase != 3) {
                return item.onTouch(action, x, y - item.animation.value);
            }
        }
        // With no items, or only leaving ones, the touch is still reported as handled.
        return true;
    }

    public interface Host {
    }
}
