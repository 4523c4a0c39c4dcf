/*
 * Drives the About screen reached from the me tab of a logged-in app. It checks that the
 * full-version label ends with the installed package's versionName, and that each of the three
 * link rows starts an ACTION_VIEW intent with an http URL. A fresh Session per test gives the
 * logged-in app, and tearDown closes it.
 */
package com.garleto.garleto.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

	private Session session;

	@Before
	public void setUp() throws Exception {
		session = new Session();
	}

	@After
	public void tearDown() {
		session.close();
	}

	@Test
	public void aboutShowsTheVersionAndItsRowsOpenTheirPagesInTheBrowser() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		main.findViewById(R.id.re_profile).performClick();
		main.findViewById(R.id.re_about).performClick();
		// The About screen is the activity that these two taps started from main, so it is fetched
		// only after both clicks.
		Activity about = Session.next(main);

		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertFalse(version.isEmpty());
		// The leading space in the expected suffix means the label must separate the version from
		// whatever text comes before it.
		assertTrue(((TextView) about.findViewById(R.id.tv_full_version)).getText().toString().endsWith(" " + version));

		Set<String> pages = new HashSet<String>();
		for (int row : new int[] { R.id.rl_website, R.id.rl_custom, R.id.rl_bbs }) {
			about.findViewById(row).performClick();
			Intent page = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertTrue(page.getDataString().startsWith("http"));
			pages.add(page.getDataString());
		}
		// The URLs go into a set, so the count is 3 only when every row opens a different page;
		// two rows sharing a URL would leave 2.
		assertEquals(3, pages.size());
	}
}
