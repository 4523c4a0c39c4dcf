/*
 * Drives the connection test screen, reached from the login screen through the server screen, and
 * reads its result list from the "title" entry of each adapter item. The first test runs against a
 * live server session and checks the exact step sequence ending in the done line. It then runs the
 * test again and expects the same sequence within 3 s. The second test saves a loopback port that
 * was just freed, so nothing listens there. It then expects the failure lines, without the tip04
 * step, and an enabled test button.
 */
package com.garleto.garleto.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.garleto.garleto.App;
import com.garleto.garleto.AppConfig;
import com.garleto.garleto.Launcher;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTestJobTest {

	@Test
	public void testButtonListsStepsAndResult() throws Exception {
		Session session = new Session();
		try {
			final Activity test = openTestScreen(openServerScreen());
			final String done = test.getString(R.string.testnet_memo_tip06);
			Session.waitFor("the test result", () -> lines(test).contains(done));
			List<String> steps = texts(test, R.string.testnet_memo_tip00, R.string.testnet_memo_tip02, R.string.testnet_memo_tip03,
					R.string.testnet_memo_tip16, R.string.testnet_memo_tip04, R.string.testnet_memo_tip05,
					R.string.testnet_memo_tip051, R.string.testnet_memo_tip06);
			assertEquals(steps, lines(test));
			assertTrue(test.findViewById(R.id.btn_test).isEnabled());

			// test again: the server's answer to the port probe starts the test, not the probe's fallback after 3.8 s
			long start = System.currentTimeMillis();
			test.findViewById(R.id.btn_test).performClick();
			// The first done line sits at index steps.size() - 1, so lastIndexOf is greater than
			// steps.size() only once a second done line has landed past the first run.
			Session.waitFor("the second result", () -> lines(test).lastIndexOf(done) > steps.size());
			// 3000 ms is below the 3.8 s fallback named above, so passing shows the server's
			// answer started the test.
			assertTrue(System.currentTimeMillis() - start < 3000);
			// With 8 steps the first run fills indices 0–7 and the line at index 8 is not
			// compared. The second run must then fill 9–16, that is subList(9, 17).
			assertEquals(steps, lines(test).subList(steps.size() + 1, 2 * steps.size() + 1));
		} finally {
			session.close();
		}
	}

	@Test
	public void withNoServerListeningTheFailureIsListed() throws Exception {
		// Port 0 lets the system pick a free loopback port. Closing the socket leaves a port with
		// nothing listening, so the app's connection attempt fails.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		AppConfig config = App.getInstance().g_Config;
		config.saveAppConfig("config", "serverip", "127.0.0.1");
		config.saveAppConfig("config", "serverport", "" + port);

		final Activity test = openTestScreen(openServerScreen());
		final String failed = test.getString(R.string.testnet_memo_tip07);
		long end = System.currentTimeMillis() + 20000;
		// waitFor gets a condition that is true at once, so each pass returns quickly and the loop
		// itself enforces the 20 s limit.
		while (!lines(test).contains(failed) && System.currentTimeMillis() < end)
			Session.waitFor("a step", () -> true);
		List<String> lines = lines(test);
		// The whole list is the failure message, so a missing failure line shows what the screen
		// did list.
		assertTrue(lines.toString(), lines.contains(failed));
		assertTrue(lines.contains(test.getString(R.string.testnet_memo_tip09)));
		assertFalse(lines.contains(test.getString(R.string.testnet_memo_tip04)));
		assertTrue(test.findViewById(R.id.btn_test).isEnabled());
	}

	/** Login screen → server button: the server screen. */
	private static Activity openServerScreen() throws Exception {
		Activity login = Launcher.start();
		login.findViewById(R.id.btn_serveraddr).performClick();
		return Session.next(login);
	}

	/** Server screen → test button: the test screen. */
	private static Activity openTestScreen(Activity server) {
		server.findViewById(R.id.btn_test).performClick();
		Activity test = Session.next(server);
		assertTrue(test instanceof Activity_Test);
		return test;
	}

	private static List<String> lines(Activity test) {
		// Each adapter item is cast to a Map and read by "title"; an item without that key adds
		// null to the list.
		ListView list = (ListView) test.findViewById(R.id.lvw_results);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			lines.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
		return lines;
	}

	private static List<String> texts(Activity activity, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids)
			texts.add(activity.getString(id));
		return texts;
	}
}
