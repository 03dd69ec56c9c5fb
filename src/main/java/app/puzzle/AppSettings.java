package app.puzzle;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

// Crash reports are collected on the device only: no form URI and no mail address, so no sender.
@ReportsCrashes(formUri = "")
public class AppSettings extends Application {
	public static AppSettings context;
	// true when the stored version code differs from the running one
	public static boolean versionChanged;

	// this app's package up to its last dot
	public String packagePrefix;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so code run from here on can reach the application through it.
		context = this;
		ACRA.init(this);

		final String pkg = getPackageName();
		// Keeps the trailing dot: "a.b.c" gives "a.b.". A name without a dot gives "".
		packagePrefix = pkg.substring(0, pkg.lastIndexOf('.') + 1);

		int version;
		try {
			version = getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 when the package manager doesn't know this package.
			version = 0;
		}
		final SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
		// The default is the running version, so a first install reports no change.
		versionChanged = prefs.getInt("version", version) != version;
		// Written synchronously, so the next start compares against this version.
		prefs.edit().putInt("version", version).commit();
	}
}
