/*
 * Starts the game and renders it. onCreate fills GLView's shared statics, builds a context for the
 * chosen language, loads texts and twenty sounds, and starts an OpenGL ES 2 surface with this
 * object as its renderer. The first onSurfaceChanged loads shaders, fonts, levels and button texts
 * and builds the GameScene; later calls only refresh the screen size. Each frame advances the
 * scene by the elapsed time, draws it, and then hands finish or recreate to the UI thread. The
 * renderer callbacks are synchronized on the activity, and touch, back, pause and resume take the
 * same lock, so input from the UI thread never meets a half-drawn frame.
 */
package app.resources;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.audio.SoundManager;
import app.board.LevelManager;
import app.font.FontAtlas;
import app.font.TextLayout;
import app.graphics.atlas.Camera;
import app.graphics.atlas.ShaderProgram;
import app.menu.GameScene;
import app.promo.MenuText;
import app.puzzle.GameConfig;
import app.puzzle.StringTable;
import app.ui.MenuButton;
import app.ui.lang.LanguageManager;
import mobi.nullkm.logopuzzle.R;
import mobi.tepexob.gamelib.GLView;

/**
 * The start: fills the renderer's shared fields, picks the language, loads the sounds and runs
 * the scene on a GL surface. Touches and frames are serialized on the renderer.
 */
public class GameActivity extends Activity implements GLSurfaceView.Renderer {
    /**
     * Set on every onCreate; GameHarness compares it with its own activity to follow a recreate.
     */
    public static GameActivity mContext;
    public LanguageManager languageManager;
    public Context localized;
    public GLSurfaceView surface;
    public GameScene scene;
    public long lastFrame;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        GLView.context = this;
        GLView.x = this;
        GLView.preferences = getSharedPreferences("game", 0);
        GLView.preferencesEditor = GLView.preferences.edit();
        GLView.random = new Random();
        GLView.running = true;
        languageManager = new LanguageManager(this);
        // Every text below is read from this language context, not from the activity itself.
        localized = languageManager.createLocalizedContext(this, languageManager.selectedLanguage);
        StringTable.load(localized);
        MenuText.load(localized);
        SoundManager.load(new int[] { R.raw.snd00, R.raw.snd01, R.raw.snd02, R.raw.snd03, R.raw.snd04,
                R.raw.snd05, R.raw.snd06, R.raw.snd07, R.raw.snd08, R.raw.snd09, R.raw.snd10, R.raw.snd11,
                R.raw.snd12, R.raw.snd13, R.raw.snd14, R.raw.snd15, R.raw.snd16, R.raw.snd17, R.raw.snd18,
                R.raw.snd19 });
        surface = new GLSurfaceView(this);
        surface.setEGLContextClientVersion(2);
        // From here on, onSurfaceChanged and onDrawFrame run on the GL thread, not on the UI
        // thread.
        surface.setRenderer(this);
        setContentView(surface);
    }

    @Override
    protected void onPause() {
        super.onPause();
        surface.onPause();
        // Takes the lock the renderer callbacks hold, so the scene is not read while a frame or a
        // setup is running.
        synchronized (this) {
            if (scene != null && scene.promo != null) {
                scene.promo.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        surface.onResume();
        synchronized (this) {
            if (scene != null && scene.promo != null) {
                scene.promo.onResume();
            }
        }
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
    }

    @Override
    public synchronized void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        // The sizes are refreshed before the early return, so every later surface change still
        // updates them.
        GLView.screenWidth = GLView.viewWidth = width;
        GLView.screenHeight = GLView.viewHeight = height;
        GLView.u = width;
        GLView.v = height;
        GLView.baseCamera = new Camera(width, height);
        Layout.originX = width / 2f;
        Layout.ready = true;
        // The scene and its resources are built only once; later surface changes stop here.
        if (scene != null) {
            return;
        }
        // Ten programs, each entry giving its name twice, e.g. p3 and p3.
        final String[][] programs = new String[10][];
        for (int i = 0; i < programs.length; i++) {
            programs[i] = new String[] { "p" + i, "p" + i };
        }
        ShaderProgram.loadPrograms("Shaders/", programs, 0);
        // Two entries for the same font file, the second in bold, each with a 512 by 512 atlas.
        FontAtlas.fontNames = new String[] { "Fonts/main", "Fonts/main" };
        FontAtlas.fontTypes = new int[] { 1, 1 };
        FontAtlas.bold = new boolean[] { false, true };
        FontAtlas.widths = new int[] { 512, 512 };
        FontAtlas.heights = new int[] { 512, 512 };
        TextLayout.fontCount = 2;
        TextLayout.fontCache = null;
        // Six localized strings joined, so the font atlas covers the letters and symbols of the
        // chosen language.
        TextLayout.fontCharset = localized.getString(StringIds.alphabet_com) + localized.getString(StringIds.alphabet_loc)
                + localized.getString(StringIds.digits_com) + localized.getString(StringIds.symbols_com)
                + localized.getString(StringIds.symbols_loc) + localized.getString(StringIds.symbols_spec);
        LevelManager.loadLevels();
        GameConfig.init();
        MenuButton.entries = new String[][] { localized.getResources().getStringArray(R.array.promo_tile0),
                localized.getResources().getStringArray(R.array.promo_tile1),
                localized.getResources().getStringArray(R.array.promo_tile2),
                localized.getResources().getStringArray(R.array.promo_tile3) };
        // Buttons are 90% of the width and 22% of the shorter side; at 480 by 800 that is 432 by
        // 105.6.
        MenuButton.baseWidth = width * 0.9f;
        MenuButton.baseHeight = Math.min(width, height) * 0.22f;
        MenuButton.labelScale = MenuButton.itemScale = 1f;
        // The hint must fit 20% of the width by 3% of the height, which is 96 by 24 at 480 by 800.
        MenuButton.hintText = TextLayout.fitToBox(localized.getString(StringIds.open), 0, width * 0.2f, height * 0.03f, 1);
        scene = new GameScene(this);
        // Reset so the first frame's delta does not include the loading time.
        lastFrame = SystemClock.uptimeMillis();
    }

    @Override
    public synchronized void onDrawFrame(final GL10 gl) {
        final long now = SystemClock.uptimeMillis();
        // The step is capped at 100 ms; a 250 ms gap after a pause still advances the scene by
        // only 100.
        final int dt = (int) Math.min(now - lastFrame, 100);
        lastFrame = now;
        scene.update(dt);
        scene.draw();
        if (!GLView.running || GLView.quitRequested) {
            // Activity calls are posted to the UI thread because this runs on the GL thread.
            runOnUiThread(this::finish);
        }
        if (GLView.restartRequired) {
            runOnUiThread(this::onDialogDismissed);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        synchronized (this) {
            // Before the scene exists a touch is reported as not handled.
            return scene != null && scene.onTouch(event.getActionMasked(), event.getX(), event.getY());
        }
    }

    @Override
    public void onBackPressed() {
        synchronized (this) {
            if (scene != null) {
                scene.onBackPressed();
            }
        }
    }

    /** LanguageManager calls this when its dialog closes; a changed language restarts the game. */
    public void onDialogDismissed() {
        // The flag is cleared first, so repeated posts from onDrawFrame that arrive later do
        // nothing.
        if (GLView.restartRequired) {
            GLView.restartRequired = false;
            recreate();
        }
    }
}
