package app.ui.lang;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.menu.GameScene;

public final class NetworkClient {
	/**
	 * Checks off the frame thread whether url answers (any HTTP response counts) and reports the
	 * result to scene.onRequestDone(code, reachable) from that thread.
	 */
	public static void request(final GameScene scene, final int code, final String url, final boolean head, final Object tag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean reachable = false;
				try {
					final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// 5 s for the connection and 5 s for reading, so a silent host ends within
					// about 10 s.
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setRequestMethod(head ? "HEAD" : "GET");
					// -1 means no valid HTTP response. Any status, including 404 or 500, counts as
					// reachable.
					reachable = connection.getResponseCode() != -1;
					connection.disconnect();
				} catch (IOException e) {
					// A malformed URL is an IOException too, so it reports unreachable.
					reachable = false;
				}
				scene.onRequestDone(code, reachable);
			}
		}).start();
	}
}
