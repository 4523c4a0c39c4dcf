/*
 * Drives the main screen after a real login against a fresh server. It checks that each bottom tab
 * shows its own fragment and top-bar buttons, and that department user and online counts include
 * sub-departments. tab clicks a tab and idles the main looper so the click's posted work runs.
 * assertShown then requires exactly the expected fragment among the five to be visible.
 * assertButtons checks two groups of top-bar controls, the contact and club list buttons and the
 * disk controls, against one visibility each.
 */
package com.garleto.garleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garleto.garleto.run.run_deptlist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainTabsJobTest {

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
	public void eachBottomTabShowsItsListAndTopButtons() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		// with no conversation yet the contacts tab comes first, and nothing is unread
		assertShown(main, main.contactFragment);
		// With the contacts tab open, its two list buttons are visible and the three disk controls
		// are gone.
		assertButtons(main, View.VISIBLE, View.GONE);
		assertEquals(View.GONE, main.findViewById(R.id.unread_msg_number).getVisibility());

		tab(main, R.id.re_cloudsdisk);
		assertShown(main, main.diskFragment);
		assertButtons(main, View.GONE, View.VISIBLE);

		tab(main, R.id.re_recent_list);
		assertShown(main, main.recentFragment);
		assertButtons(main, View.GONE, View.GONE);
		// The recent tab shows neither button group, and its title comes from the maintab_but1
		// string.
		assertEquals(main.getString(R.string.maintab_but1), ((TextView) main.findViewById(R.id.btn_main_title)).getText().toString());

		tab(main, R.id.re_profile);
		assertShown(main, main.profileFragment);
		assertEquals(main.getString(R.string.maintab_but4), ((TextView) main.findViewById(R.id.btn_main_title)).getText().toString());
		// The selected state moves to the profile tab's icon and leaves the other icon unselected.
		assertTrue(main.findViewById(R.id.ib_profile).isSelected());
		assertFalse(main.findViewById(R.id.ib_garleto).isSelected());
	}

	@Test
	public void departmentCountsTakeInTheirSubDepartments() throws Exception {
		session.login("zhangsan", "123456");
		// A second account logs in over raw sockets with PeerClient, so the server has a change in
		// online state to push to the app.
		PeerClient lisi = PeerClient.login(session.server.port(), "lisi", "123456");
		final run_deptlist depts = App.getInstance().g_runDeptList;
		Session.waitFor("lisi online in Sales", new Callable<Boolean>() {
			public Boolean call() {
				// The online count reaches department 2 asynchronously through the network
				// threads, so the test waits for it before checking the parent.
				return depts.FindDeptNode(2).OnlineUserCount == 1;
			}
		});
		// Head Office: its own 张三 and 李四, then Sales' 李四 and Alice and 研发部's two
		assertEquals(6, depts.FindDeptNode(1).UserCount);
		// Department 1's totals add its own users to those of its sub-departments: 6 users in all,
		// 3 of them online.
		assertEquals(3, depts.FindDeptNode(1).OnlineUserCount);
		// A full recount from root 0 must give the same 3 as the incremental updates, so repeated
		// counting must not add a department's users twice.
		depts.calcDeptOnlineUserCount(0);
		assertEquals(3, depts.FindDeptNode(1).OnlineUserCount);
		lisi.close();
	}

	private static void tab(Activity_Main main, int id) {
		main.findViewById(id).performClick();
		// Idling lets the fragment switch and button updates posted by the click run before the
		// asserts.
		Session.idle();
	}

	private static void assertShown(Activity_Main main, Fragment shown) {
		Fragment[] all = { main.recentFragment, main.contactFragment, main.clubFragment, main.diskFragment, main.profileFragment };
		for (Fragment f : all)
			assertEquals(f.getClass().getSimpleName(), f == shown, f.isVisible());
	}

	private static void assertButtons(Activity_Main main, int contact, int disk) {
		assertEquals(contact, main.findViewById(R.id.btn_contact_listview).getVisibility());
		assertEquals(contact, main.findViewById(R.id.btn_club_listview).getVisibility());
		assertEquals(disk, main.findViewById(R.id.spn_disktype).getVisibility());
		assertEquals(disk, main.findViewById(R.id.btn_refreshdisk).getVisibility());
		assertEquals(disk, main.findViewById(R.id.btn_new).getVisibility());
	}
}
