package com.garleto.garleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceJobTest {

	private Session session;

	@Before
	public void setUp() throws Exception {
		session = new Session();
		session.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		session.close();
	}

	@Test
	public void gcmMessagePostsANotificationThatOpensTheApp() throws Exception {
		final App app = App.getInstance();
		GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class).create().get();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("senduid", "102");
		message.putExtra("sendname", "Li Si");
		message.putExtra("message", "Meeting at ten");
		gcm.onMessage(gcm, message);
		Session.idle();

		// the intent names the service by its action: Android finds it through the manifest's filter
		Intent started = shadowOf(app).getNextStartedService();
		ResolveInfo target = app.getPackageManager().resolveService(started, 0);
		assertEquals(NotificationService.class.getName(), target.serviceInfo.name);
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Session.waitFor("the notification", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Li Si", shadowOf(n).getContentTitle().toString());
		assertEquals("Meeting at ten", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Activity_Login.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void gcmRegistrationHandsTheTokenToPushServiceAndUnregistrationDropsIt() throws Exception {
		Session.waitFor("the Umeng token on the server", new Callable<Boolean>() {
			public Boolean call() {
				return !session.server.pushToken(101).isEmpty();
			}
		});
		GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class).create().get();
		gcm.onRegistered(gcm, "gcm-registration-0101");
		Session.waitFor("the GCM token on the server", new Callable<Boolean>() {
			public Boolean call() {
				return session.server.pushToken(101).equals("gcm-registration-0101");
			}
		});
		gcm.onUnregistered(gcm, "gcm-registration-0101");
		assertTrue(App.getInstance().g_pushService.g_deviceTokenId.isEmpty());
	}
}
