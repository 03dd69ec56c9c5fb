package app.promo;

import app.menu.GameScene;
import app.ui.SpinnerScene;
import app.ui.screen.TouchNode;

/**
 * A full-screen promo page opened over the game. The host calls onLoad() once, then every frame
 * frame(dt) and render(), and hands each touch to onTouch(); it drops the screen once closed is
 * set. The SpinnerScene built from the model name plays as the opening transition; when it has
 * run out, phase becomes 1 (the screen takes touches) and onShow() is called.
 */
public abstract class BaseScreen implements TouchNode.StateListener {
    public final GameScene host;
    public final SpinnerScene spinner;
    // 0 while the opening transition runs, 1 while the screen takes touches
    public int phase;
    public boolean closed;

    public BaseScreen(GameScene host, String spinnerModel) {
        this.host = host;
        this.spinner = new SpinnerScene(600, 600, spinnerModel);
        this.spinner.start(0x000000);
        this.phase = 0;
    }

    // icon texture of the play button
    public static String getPlayIcon() {
        return "Promos/play";
    }

    public final void frame(int dt) {
        spinner.update(dt);
        // The transition has ended once the spinner is in phase 0 with nothing pending. Setting
        // phase to 1 means onShow() runs only once.
        if (phase == 0 && spinner.phase == 0 && spinner.pendingPhase == -1) {
            phase = 1;
            onShow();
        }
        update(dt);
    }

    public final void render() {
        // The spinner is drawn after the page, so it covers the page while it plays.
        draw(false);
        spinner.drawOverlay();
        spinner.drawSpin();
    }

    public void close() {
        // onDestroy() runs before closed is set. The host drops the screen on its next update.
        onDestroy();
        closed = true;
    }

    public abstract void onTouch(int action, float x, float y);

    public abstract void draw(boolean dirty);

    public abstract void update(int dt);

    public abstract boolean isInstalled();

    public abstract int getSceneType();

    public abstract void onLoad();

    public abstract void onDestroy();

    public void onShow() {
    }

    public void onHide() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
