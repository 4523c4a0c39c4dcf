/*
 * Checks the app's push path end to end against a fresh in-process server from Session: a c2dm
 * broadcast goes through the manifest's receiver to GCMIntentService, which starts
 * NotificationService, which posts a notification. The other tests check notifications from two
 * messages and token registration and removal. deliver sends the broadcast and idles the main
 * looper. It then drains Robolectric's queue of started services until GCMIntentService appears
 * and creates and starts that service itself, because Robolectric only records started services
 * and does not run them. The main-thread tests later build the services they find in the same way.
 */
package com.garleto.garleto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.garleto.garleto.login.Activity_Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceJobTest {

	/**
	 * A new Session is made for each test, so every test gets its own server on a free port and
	 * freshly written server settings.
	 */
	private Session session;

	@Before
	public void setUp() throws Exception {
		session = new Session();
		// Session.login returns only once the app is online and the user list is loaded, so each
		// test starts connected to the server.
		session.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		// Logs the app out and stops this test's server so the next test's Session does not meet a
		// leftover connection.
		session.close();
	}

	/**
	 * Sends a c2dm broadcast as GCM does on a phone: the manifest's GCMBroadcastReceiver hands it on to
	 * GCMIntentService, which Android then starts with it.
	 */
	private static void deliver(Intent broadcast) throws Exception {
		final App app = App.getInstance();
		// Setting the package limits the broadcast to this app's receivers.
		broadcast.setPackage(app.getPackageName());
		app.sendBroadcast(broadcast);
		// Idling the main looper runs the receiver, which hands the broadcast on by starting
		// GCMIntentService.
		Session.idle();
		final Intent[] started = new Intent[1];
		Session.waitFor("GCMIntentService started", new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedService removes each intent it returns, so this loop empties the
				// queue and keeps the last one naming GCMIntentService; services started by the
				// login are dropped along the way.
				for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
					if (i.getComponent() != null && GCMIntentService.class.getName().equals(i.getComponent().getClassName()))
						started[0] = i;
				return started[0] != null;
			}
		});
		// Flags 0 and start id 1 match a first start, so the service handles the broadcast's
		// intent once.
		Robolectric.buildService(GCMIntentService.class, started[0]).create().startCommand(0, 1);
	}

	@Test
	public void gcmMessagePostsANotificationThatOpensTheApp() throws Exception {
		final App app = App.getInstance();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The sender name and message text are the values that must come back as the
		// notification's title and body.
		message.putExtra("senduid", "102");
		message.putExtra("sendname", "Li Si");
		message.putExtra("message", "Meeting at ten");
		deliver(message);

		// the intent names the service by its action: Android finds it through the manifest's filter
		final Intent[] started = new Intent[1];
		// deliver has already emptied the queue, so the next started service is the one
		// GCMIntentService started for this message.
		Session.waitFor("NotificationService started", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(app).getNextStartedService();
				return started[0] != null;
			}
		});
		// The intent carries only an action, so resolving it through the package manager shows
		// that the manifest's filter maps it to NotificationService.
		ResolveInfo target = app.getPackageManager().resolveService(started[0], 0);
		assertEquals(NotificationService.class.getName(), target.serviceInfo.name);
		Robolectric.buildService(NotificationService.class, started[0]).create().startCommand(0, 1);

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// waitFor polls for up to 30 s, letting the main looper and the network threads run
		// between checks.
		Session.waitFor("the notification", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Li Si", shadowOf(n).getContentTitle().toString());
		assertEquals("Meeting at ten", shadowOf(n).getContentText().toString());
		// The saved intent behind contentIntent is what tapping the notification would start.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Activity_Login.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void twoMessagesInQuickSuccessionPostOneNotificationEach() throws Exception {
		// onStartCommand is called directly with start ids 1 and 2, leaving out the broadcast step
		// to test the service on its own.
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		service.onStartCommand(new Intent().putExtra("senduid", "102").putExtra("sendname", "Li Si").putExtra("message", "Meeting at ten"), 0, 1);
		service.onStartCommand(new Intent().putExtra("senduid", "105").putExtra("sendname", "Wang Fang").putExtra("message", "Lunch?"), 0, 2);
		final NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// A count of two shows that the second message did not replace the first message's
		// notification.
		Session.waitFor("two notifications", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 2;
			}
		});
		// Titles are compared as a set, so the order in which the notifications were posted does
		// not matter.
		Set<String> titles = new HashSet<String>();
		for (Notification n : shadowOf(nm).getAllNotifications())
			titles.add(shadowOf(n).getContentTitle().toString());
		assertEquals(new HashSet<String>(Arrays.asList("Li Si", "Wang Fang")), titles);
	}

	@Test
	public void gcmRegistrationHandsTheTokenToPushServiceAndUnregistrationDropsIt() throws Exception {
		// Waiting first for a non-empty token from the login means the later equality check proves
		// that the GCM id replaced it.
		Session.waitFor("the Umeng token on the server", new Callable<Boolean>() {
			public Boolean call() {
				return !session.server.pushToken(101).isEmpty();
			}
		});
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		registration.putExtra("registration_id", "gcm-registration-0101");
		deliver(registration);
		Session.waitFor("the GCM token on the server", new Callable<Boolean>() {
			public Boolean call() {
				return session.server.pushToken(101).equals("gcm-registration-0101");
			}
		});
		Intent unregistration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		// The unregistered extra is checked on the app side: the push service's device token must
		// become empty.
		unregistration.putExtra("unregistered", "gcm-registration-0101");
		deliver(unregistration);
		Session.waitFor("the token dropped", new Callable<Boolean>() {
			public Boolean call() {
				return App.getInstance().g_pushService.g_deviceTokenId.isEmpty();
			}
		});
	}
}
