package com.garleto.garleto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import standin.server.GarletoServer;

/**
 * What the tests share: the stand-in server in-process on a free loopback port, the server address
 * saved as Activity_Server saves it, and a user's way from the launcher through the login screens to
 * the main screen. Activities that the app starts are created as Android creates them.
 */
public class Session {

	public static final String SEED = "stubs/standin/server/seed.txt";

	public GarletoServer server;

	/** Starts the server and points the app's config.ini at it. */
	public Session() throws Exception {
		server = new GarletoServer(SEED);
		int port = server.start(0);
		AppConfig config = App.getInstance().g_Config;
		config.saveAppConfig("config", "serverip", "127.0.0.1");
		config.saveAppConfig("config", "serverport", "" + port);
		config.saveAppConfig("iplist", "127.0.0.1", "1");
	}

	/** Logs the app out of the server, if logged in, and stops the server. */
	public void close() {
		App app = App.getInstance();
		if (app.mainActivity != null && !app.IsLogout())
			app.mainActivity.LogoutCompletely();
		server.stop();
		idle();
	}

	/** Types the account and password into the login screen and taps login; returns Activity_Logining. */
	public Activity startLogin(String account, String password) throws Exception {
		Activity login = Launcher.start();
		((EditText) login.findViewById(R.id.et_username)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return next(login);
	}

	/** Logs in through the login screens and returns the main screen once the contacts are there. */
	public Activity_Main login(String account, String password) throws Exception {
		final Activity logining = startLogin(account, password);
		final Intent[] main = new Intent[1];
		waitFor("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				main[0] = shadowOf(logining).getNextStartedActivity();
				return main[0] != null;
			}
		});
		Activity_Main activity = (Activity_Main) start(main[0]);
		waitFor("the user states", new Callable<Boolean>() {
			public Boolean call() {
				return App.getInstance().g_netKernel.IsOnline() && App.getInstance().g_runUserList.GetUserCount() > 0;
			}
		});
		return activity;
	}

	/** Creates the activity that `from` started last, as Android would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		return start(intent);
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper and the app's network threads run until the condition holds (30 s at most). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
