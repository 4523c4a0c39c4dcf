package com.garleto.garleto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app on its host, Robolectric: the Application, then the manifest's launcher activity,
 * with the permissions granted as by a user tapping Allow. Prints the texts on the screen and writes
 * a picture of it to target/launcher.png. Run it with
 * mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dserver=ip:port]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/** Starts the launcher activity as Android does and lets the main looper run past the splash. */
	public static Activity start() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		String[] permissions = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (permissions != null)
			shadowOf(app).grantPermissions(permissions);

		Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return activity;
	}

	@Test
	public void launch() throws Exception {
		// the server address goes into config.ini the way Activity_Server saves it
		String server = System.getProperty("server", "");
		if (!server.isEmpty()) {
			int colon = server.lastIndexOf(':');
			String ip = colon < 0 ? server : server.substring(0, colon);
			String port = colon < 0 ? "6800" : server.substring(colon + 1);
			AppConfig config = ((App) RuntimeEnvironment.getApplication()).g_Config;
			config.saveAppConfig("config", "serverip", ip);
			config.saveAppConfig("config", "serverport", port);
			config.saveAppConfig("iplist", ip, "1");
		}

		Activity activity = start();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(root);

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "launcher.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0)
				System.out.println("  " + tv.getText());
			else if (tv.getHint() != null && tv.getHint().length() > 0)
				System.out.println("  [" + tv.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				printTexts(group.getChildAt(i));
		}
	}
}
