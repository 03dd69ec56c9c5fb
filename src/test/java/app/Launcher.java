package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.puzzle.AppSettings;
import app.puzzle.StringTable;

/**
 * The start command: Robolectric hosts GameActivity, this class plays the host's part. It builds
 * the activity, calls the renderer's surface callback, runs frames of 16 ms of a simulated clock
 * and feeds the lines of a touch script: "time-ms action x y" with action down, up, move or back,
 * "time-ms dialog N" / "time-ms button -1|-2" click row N / a button of the latest Android dialog.
 * Run with: mvn test -Dtest=Launcher [-Dscript=file] [-Dms=20000] [-Dwidth=480 -Dheight=800] [-Dlocale=ja]
 * [-Dprogress=stage:pieces] (saved progress of an earlier session, e.g. 0:0,1,2,3)
 * [-Drealtime=true: frames keep pace with the clock, for the network check's own thread] [-Dupdated=true]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        // Robolectric's log goes to standard output with the launcher's own lines.
        ShadowLog.stream = System.out;
        final int width = Integer.getInteger("width", 480), height = Integer.getInteger("height", 800);
        final List<String[]> script = new ArrayList<>();
        final String file = System.getProperty("script");
        if (file != null && !file.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                // Only a '#' in the first column marks a comment line.
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    // "1000 down 240 400" gives ["1000", "down", "240", "400"].
                    script.add(line.trim().split("\\s+"));
                }
            }
        }
        final String progress = System.getProperty("progress");
        if (progress != null && !progress.isEmpty()) {
            // "0:0,1,2,3" stores id 0 and pts "0,1,2,3". Without a colon, pts is null, which
            // removes the key.
            final String[] saved = progress.split(":", 2);
            RuntimeEnvironment.getApplication().getSharedPreferences("prg_0", 0).edit().putInt("id", Integer.parseInt(saved[0])).putString("pts", saved.length > 1 ? saved[1] : null).commit();
        }
        if (System.getProperty("locale") != null) {
            // Set before the harness builds the activity, so the language choice sees it.
            Locale.setDefault(new Locale(System.getProperty("locale")));
        }
        if (Boolean.getBoolean("updated")) {
            // A stored -1 differs from the running version, so the rerun onCreate sets
            // versionChanged.
            RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit().putInt("version", -1).commit();
            AppSettings.context.onCreate();
        }
        final GameHarness game = new GameHarness(width, height);
        final int total = Integer.getInteger("ms", 20000);
        int next = 0;
        final long start = System.currentTimeMillis();
        for (int t = 0; t <= total; t += 16) {
            // Command times are compared with the simulated t, not the wall clock. All commands
            // due by t run before the frame at t.
            while (next < script.size() && Integer.parseInt(script.get(next)[0]) <= t) {
                final String[] cmd = script.get(next++);
                System.out.println("[launcher] t=" + t + " " + String.join(" ", cmd));
                if (cmd[1].equals("back")) {
                    game.activity.onBackPressed();
                } else if (cmd[1].equals("dialog")) {
                    final AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
                    System.out.println("[launcher] row " + ((TextView) d.getListView().getAdapter().getView(Integer.parseInt(cmd[2]), null, d.getListView())).getText());
                    // Row N of the latest dialog's list, counted from 0.
                    shadowOf(d).clickOnItem(Integer.parseInt(cmd[2]));
                } else if (cmd[1].equals("button")) {
                    final AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
                    System.out.println("[launcher] dialog " + ((TextView) shadowOf(d).getCustomTitleView()).getText());
                    // -1 is the positive button, -2 the negative one.
                    d.getButton(Integer.parseInt(cmd[2])).performClick();
                } else {
                    // Any action other than down or up is sent as a move.
                    game.touch(cmd[1].equals("down") ? 0 : cmd[1].equals("up") ? 1 : 2, Float.parseFloat(cmd[2]), Float.parseFloat(cmd[3]));
                }
            }
            game.frames(16);
            if (Boolean.getBoolean("realtime")) {
                // Waits until the wall clock catches up with t, so the network check's own thread
                // gets real time.
                Thread.sleep(Math.max(0, t - (System.currentTimeMillis() - start)));
            }
            // Taking the intent consumes it, so each started activity is printed once.
            final Intent started = shadowOf(game.activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("[launcher] t=" + t + " started " + started.getAction() + " " + started.getDataString());
            }
            if (game.activity.isFinishing()) {
                System.out.println("[launcher] t=" + t + " the game finished");
                // Returning ends the test as passed.
                return;
            }
        }
        System.out.println("[launcher] ran " + total + " ms; start label " + StringTable.startLabel);
    }
}
