/*
 * Tests which push token and host the app registers with the test server after login, with the
 * phone's manufacturer and brand set beforehand. By default, and for both makers tested, the host
 * stored for uid 101 is "umeng". For the second maker, a later registration broadcast that carries
 * its own token replaces the token on the server.
 */
package com.garleto.garleto.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.garleto.garleto.App;
import com.garleto.garleto.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	private Session session;

	@Before
	public void setUp() throws Exception {
		session = new Session();
	}

	@After
	public void tearDown() {
		session.close();
	}

	/**
	 * Both Build fields get the same maker; each test calls this before login.
	 */
	private void phone(String maker) {
		ShadowBuild.setManufacturer(maker);
		ShadowBuild.setBrand(maker);
	}

	/** Waits until the server holds a push token for zhangsan and returns it. */
	private String serverToken(final String expected) throws Exception {
		Session.waitFor("the push token on the server", new Callable<Boolean>() {
			public Boolean call() {
				String t = session.server.pushToken(101);
				// With expected null, any non-empty token is enough. Otherwise the wait lasts
				// until that exact token arrives, so a replacement is not mistaken for the first
				// token.
				return expected == null ? !t.isEmpty() : t.equals(expected);
			}
		});
		return session.server.pushToken(101);
	}

	private String serverHost() {
		// Reads pushHost while holding the store's monitor, so the read is ordered with any code
		// that locks the same object.
		synchronized (session.server.store()) {
			return session.server.store().users.get(101L).pushHost;
		}
	}

	@Test
	public void loginRegistersTheUmengTokenWithTheServer() throws Exception {
		session.login("zhangsan", "123456");
		String token = serverToken(null);
		// The server must hold exactly the token that the app's push service has.
		assertEquals(App.getInstance().g_pushService.g_deviceTokenId, token);
		assertEquals("umeng", serverHost());
	}

	@Test
	public void xiaomiPhoneWithoutMiPushFallsBackToUmeng() throws Exception {
		phone("Xiaomi");
		session.login("zhangsan", "123456");
		String token = serverToken(null);
		assertFalse(token.isEmpty());
		assertEquals("umeng", serverHost());
	}

	@Test
	public void huaweiPhoneFallsBackToUmengAndTakesTheHmsTokenWhenItComes() throws Exception {
		phone("HUAWEI");
		session.login("zhangsan", "123456");
		serverToken(null);
		assertEquals("umeng", serverHost());

		// the HMS broadcast, which the manifest routes to Receiver_Huawei
		Intent registration = new Intent("com.huawei.android.push.intent.REGISTRATION");
		// setPackage keeps the broadcast inside the app.
		registration.setPackage(App.getInstance().getPackageName());
		registration.putExtra("device_token", "hms-token-0101");
		registration.putExtra("belongId", "1");
		App.getInstance().sendBroadcast(registration);
		Session.idle();
		// Waits for the exact broadcast token, because the fallback token is already on the
		// server.
		assertEquals("hms-token-0101", serverToken("hms-token-0101"));
	}
}
