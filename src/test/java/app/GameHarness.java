package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.menu.GameScene;
import app.resources.GameActivity;
import app.ui.screen.AgeDialog;
import app.ui.screen.TouchNode;

/** Plays the host's part for tests and the launcher: surface, 16 ms frames, touches, back. */
public class GameHarness {
    public GameActivity activity;
    public final ActivityController<GameActivity> controller;
    public final int width, height;
    public int time;

    public GameHarness(final int width, final int height) {
        this.width = width;
        this.height = height;
        // setup() runs the activity through its start. The renderer callbacks are then driven here
        // by hand.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        activity.onSurfaceChanged(null, width, height);
    }

    public GameScene scene() {
        return activity.scene;
    }

    /** Runs frames for about ms milliseconds; follows a recreated activity. */
    public void frames(final int ms) {
        // Stops early once the activity finishes, and works in whole 16 ms frames: 20 ms runs two.
        for (int t = 0; t < ms && !activity.isFinishing(); t += 16) {
            // Idles the main looper first, so runnables posted by the last frame, such as finish
            // or recreate, run before the next frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            time += 16;
            // A recreated activity sets mContext in its onCreate. The new one needs its own
            // surface callback before it draws.
            if (GameActivity.mContext != activity) {
                activity = GameActivity.mContext;
                activity.onSurfaceChanged(null, width, height);
            }
            activity.onDrawFrame(null);
        }
    }

    public void touch(final int action, final float x, final float y) {
        final long now = SystemClock.uptimeMillis();
        // Action 0 is down, 1 up and 2 move; metaState 0.
        activity.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public void tap(final float x, final float y) {
        touch(0, x, y);
        // Two frames between down and up, so the scene sees a press.
        frames(32);
        touch(1, x, y);
        frames(32);
    }

    /** Taps the middle of a node drawn at (x, y) plus its own position. */
    public void tap(final TouchNode node, final float x, final float y) {
        tap(x + node.dragCorrection.x + node.width / 2, y + node.dragCorrection.y + node.height / 2);
    }

    /** Answers the age keypad on top of the menu: taps the digits, then OK. */
    public void answerAge(final String digits) {
        frames(1000);
        final AgeDialog dialog = (AgeDialog) scene().uiLayer.focused;
        for (final char c : (digits + "K").toCharArray()) {
            // keys 1 to 9 are the digits, 10 is zero, 11 is OK. "42" taps keys 4, 2 and 11.
            tap(dialog.keys[c == 'K' ? 11 : c == '0' ? 10 : c - '0'], width / 2f, dialog.bounds.top);
        }
        frames(1000);
    }

    /** Runs frames until the scene shows the given screen, at most ms milliseconds. */
    public boolean until(final int screen, final int ms) {
        // Checks every 160 ms, and once more after the last frames.
        for (int t = 0; t < ms; t += 160) {
            if (scene() != null && scene().screen == screen) {
                return true;
            }
            frames(160);
        }
        return scene().screen == screen;
    }
}
