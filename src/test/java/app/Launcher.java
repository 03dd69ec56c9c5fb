package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.resources.GameActivity;

/**
 * The start command: Robolectric hosts GameActivity, this class plays the host's part. It builds
 * the activity, calls the renderer's surface callback, runs frames of 16 ms of a simulated clock
 * and feeds the lines of a touch script: "time-ms action x y" with action down, up, move or back.
 * Run with: mvn test -Dtest=Launcher [-Dscript=file] [-Dms=20000] [-Dwidth=480 -Dheight=800]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        final int width = Integer.getInteger("width", 480), height = Integer.getInteger("height", 800);
        final List<String[]> script = new ArrayList<>();
        final String file = System.getProperty("script");
        if (file != null && !file.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    script.add(line.trim().split("\\s+"));
                }
            }
        }
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.onSurfaceChanged(null, width, height);
        final int total = Integer.getInteger("ms", 20000);
        int next = 0;
        for (int t = 0; t <= total; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            while (next < script.size() && Integer.parseInt(script.get(next)[0]) <= t) {
                final String[] cmd = script.get(next++);
                System.out.println("[launcher] t=" + t + " " + String.join(" ", cmd));
                if (cmd[1].equals("back")) {
                    activity.onBackPressed();
                    continue;
                }
                final int action = cmd[1].equals("down") ? 0 : cmd[1].equals("up") ? 1 : 2;
                final long now = SystemClock.uptimeMillis();
                activity.onTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(cmd[2]), Float.parseFloat(cmd[3]), 0));
            }
            if (GameActivity.mContext != activity) {
                activity = GameActivity.mContext;
                activity.onSurfaceChanged(null, width, height);
            }
            activity.onDrawFrame(null);
            if (activity.isFinishing()) {
                System.out.println("[launcher] t=" + t + " the game finished");
                return;
            }
        }
        System.out.println("[launcher] ran " + total + " ms");
    }
}
