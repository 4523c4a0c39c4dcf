/*
 * Tests the login flow end to end against a server run inside the test; each test gets a fresh
 * Session in setUp, closed in tearDown. Tests log in through the screens. They then check App
 * state, the server's online set, the main screen's contact, club and search lists, and the
 * messages other clients connected through PeerClient receive. Helpers read list rows by rendering
 * adapter views, because the checks are on displayed text; tap finds a row by that text and clicks
 * its adapter position. A lost connection is made by stopping the server and starting it again on
 * the same port.
 */
package com.garleto.garleto.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.garleto.garleto.Activity_Chat;
import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.PeerClient;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;
import com.garleto.garleto.protocol.ptl_imp_update_state;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.GarletoServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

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
	public void loginOpensMainScreenWithContacts() throws Exception {
		// login returns the main screen. The uid 101 and the count of 5 users are what the
		// server's data yields for this account.
		Activity_Main main = session.login("zhangsan", "123456");
		App app = App.getInstance();
		assertEquals(101, app.m_currentUserUID);
		assertEquals(5, app.g_runUserList.GetUserCount());
		assertTrue(session.server.isOnline(101));

		// the contacts tab: the top department with online / total, then opened down to every user
		main.findViewById(R.id.re_contact_list).performClick();
		Session.idle();
		ListView contacts = (ListView) main.findViewById(R.id.listview_contactlist);
		assertEquals("[Head Office 1/2]", rows(contacts).toString());
		// Each tap expands a department, and the next tap needs a row the previous one revealed,
		// so the order matters. The expected list shows that one user can appear under two
		// departments.
		tap(contacts, "Head Office 1/2");
		tap(contacts, "Sales 0/2");
		tap(contacts, "研发部 0/2");
		assertEquals("[Head Office 1/2, 张三, 李四, Sales 0/2, 李四, Alice Brown, 研发部 0/2, Bob Smith, 王芳]", rows(contacts).toString());

		// the clubs of this user
		main.findViewById(R.id.btn_club_listview).performClick();
		Session.idle();
		ExpandableListView clubs = (ExpandableListView) main.findViewById(R.id.listview_clublist);
		assertEquals("[Project Phoenix, All staff]", clubNames(clubs).toString());
	}

	@Test
	public void wrongPasswordOrUnknownAccountShowsPasswordError() throws Exception {
		// A wrong password and an unknown account must both give the same password-error text.
		// Both attempts share one session, so the second starts after the first was refused.
		for (String[] account : new String[][] { { "zhangsan", "654321" }, { "nobody", "123456" } }) {
			final Activity logining = session.startLogin(account[0], account[1]);
			final String expected = logining.getString(R.string.logining_pswderr);
			Session.waitFor("the password error", new Callable<Boolean>() {
				public Boolean call() {
					return expected.equals(((TextView) logining.findViewById(R.id.edt_loginresult)).getText().toString());
				}
			});
			assertEquals(View.GONE, logining.findViewById(R.id.logining_pd).getVisibility());
			// After a refused login the network kernel must be offline; after the loop, the server
			// must also not count user 101 as online.
			assertFalse(App.getInstance().g_netKernel.IsOnline());
		}
		assertFalse(session.server.isOnline(101));
	}

	@Test
	public void sameAccountElsewhereLogsOutCompletely() throws Exception {
		final Activity_Main main = session.login("zhangsan", "123456");
		// the user is looking at the clubs, whose lists the logout empties
		main.findViewById(R.id.re_contact_list).performClick();
		main.findViewById(R.id.btn_club_listview).performClick();
		Session.idle();
		// A second client logging in with the same account is what forces the app out. The wait
		// ends when the main screen is finishing, and only then are the login screen, toast and
		// emptied user list checked.
		PeerClient other = PeerClient.login(session.server.port(), "zhangsan", "123456");
		Session.waitFor("the complete logout", new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		Session.idle();
		assertLoginScreenNext(main);
		assertEquals(main.getString(R.string.logining_sameuser), ShadowToast.getTextOfLatestToast());
		assertTrue(App.getInstance().IsLogout());
		assertEquals(0, App.getInstance().g_runUserList.GetUserCount());
		// the newer login keeps the account
		assertTrue(session.server.isOnline(101));
		other.close();
	}

	@Test
	public void othersAreToldOfLoginAndOfLogoutFromProfile() throws Exception {
		final PeerClient lisi = PeerClient.login(session.server.port(), "lisi", "123456");
		Activity_Main main = session.login("zhangsan", "123456");
		Session.waitFor("lisi told that zhangsan came online", new Callable<Boolean>() {
			public Boolean call() {
				// The waitFor label gives state 0 as coming online; the logout below is then
				// expected to send state 4 for the same user.
				return told(lisi, 101, 0);
			}
		});

		main.findViewById(R.id.re_profile).performClick();
		Session.idle();
		main.findViewById(R.id.re_myinfo).performClick();
		Activity myInfo = Session.next(main);
		myInfo.findViewById(R.id.btn_logout).performClick();
		Session.idle();

		assertTrue(myInfo.isFinishing());
		assertLoginScreenNext(main);
		Session.waitFor("lisi told that zhangsan went offline", new Callable<Boolean>() {
			public Boolean call() {
				return told(lisi, 101, 4);
			}
		});
		assertFalse(session.server.isOnline(101));
		lisi.close();
	}

	@Test
	public void lostConnectionShowsBannerThenLogsInAgain() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		// The banner is the error text's parent, so its visibility is read on that container, not
		// on the text view.
		final View banner = (View) main.findViewById(R.id.tv_connect_errormsg).getParent();
		assertEquals(View.GONE, banner.getVisibility());
		int port = session.server.port();

		// The same server object is restarted on the same port. Unlike the fresh server in the
		// next test, it is expected to accept the automatic login again.
		session.server.stop();
		Session.waitFor("the offline banner", new Callable<Boolean>() {
			public Boolean call() {
				return banner.getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(App.getInstance().g_netKernel.IsOnline());
		assertEquals(main.getString(R.string.nonetwork), ((TextView) main.findViewById(R.id.tv_connect_errormsg)).getText().toString());

		session.server.start(port);
		Session.waitFor("the login again", new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the banner going away alone does not show the server
				// has accepted user 101 again.
				return banner.getVisibility() == View.GONE && session.server.isOnline(101);
			}
		});
		assertTrue(App.getInstance().g_netKernel.IsOnline());
	}

	@Test
	public void refusedLoginAgainKeepsTheBanner() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		final View banner = (View) main.findViewById(R.id.tv_connect_errormsg).getParent();
		int port = session.server.port();

		session.server.stop();
		Session.waitFor("the offline banner", new Callable<Boolean>() {
			public Boolean call() {
				return banner.getVisibility() == View.VISIBLE;
			}
		});

		// a server started afresh knows nothing of the dropped session and refuses the login again
		session.server = new GarletoServer(Session.SEED);
		session.server.start(port);
		// Waits up to 8 s for the banner to go. The test passes only if it is still visible at the
		// end, so a passing run takes the full 8 s.
		long end = System.currentTimeMillis() + 8000;
		while (banner.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end)
			Session.waitFor("a step", new Callable<Boolean>() {
				public Boolean call() {
					return true;
				}
			});
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertFalse(App.getInstance().g_netKernel.IsOnline());
	}

	@Test
	public void contactSearchFindsByNamePinyinAndAccountAndOpensChat() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		main.findViewById(R.id.re_contact_list).performClick();
		Session.idle();
		SearchView search = (SearchView) main.contactFragment.getView().findViewById(R.id.svw_searchcontact);
		assertNotNull(search);

		// The three queries search by one character of a name, by initials and by part of an
		// account; each must leave exactly one match.
		search.setQuery("芳", false);
		assertEquals("[王芳]", found(main).toString());
		search.setQuery("ZS", false);
		assertEquals("[张三]", found(main).toString());
		search.setQuery("alice", false);
		assertEquals("[Alice Brown]", found(main).toString());

		// Clicking position 0 after the last query opens chat with uid 103, so that query's single
		// match must belong to that user.
		main.searchList.performItemClick(null, 0, 0);
		Activity chat = Session.next(main);
		assertTrue(chat instanceof Activity_Chat);
		assertEquals(103, App.getInstance().chatActivity.currentFlagID);

		search.setQuery("", false);
		// An empty query must hide the result list as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, main.searchList.getVisibility());
	}

	/** Whether the peer got a 14 with this user's state. */
	private static boolean told(PeerClient peer, long uid, int state) {
		// received(14) yields raw frames of that kind; each is unpacked as a state update and
		// matched on both user id and state.
		for (byte[] f : peer.received(14)) {
			ptl_imp_update_state s = new ptl_imp_update_state(f, f.length);
			s.unpack();
			if (s.iUserID == uid && s.iState == state)
				return true;
		}
		return false;
	}

	private static void assertLoginScreenNext(Activity main) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
	}

	private static List<String> found(Activity_Main main) {
		// Idles first so the filtered results have settled. It then requires the list to be
		// visible and reads user_name from each rendered row.
		Session.idle();
		assertEquals(View.VISIBLE, main.searchList.getVisibility());
		List<String> names = new ArrayList<String>();
		ListAdapter a = main.searchList.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			names.add(((TextView) a.getView(i, null, main.searchList).findViewById(R.id.user_name)).getText().toString());
		return names;
	}

	/** Each row's department name and count, or user name, below the search header. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Starts after the header views, so an index into the returned list plus the header count
		// gives the adapter position, as tap relies on.
		for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			TextView dept = (TextView) row.findViewById(R.id.dept_name);
			// A row with a dept_name view is a department and is written as name plus count, for
			// example "Sales 0/2"; any other row is read as a user.
			if (dept != null)
				texts.add(dept.getText() + " " + ((TextView) row.findViewById(R.id.dept_count)).getText());
			else
				texts.add(((TextView) row.findViewById(R.id.user_name)).getText().toString());
		}
		return texts;
	}

	private static void tap(ListView list, String row) {
		int index = rows(list).indexOf(row);
		assertTrue("no row " + row, index >= 0);
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		Session.idle();
	}

	private static List<String> clubNames(ExpandableListView list) {
		List<String> names = new ArrayList<String>();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Reads only child rows, across every group, so group headers never appear in the result.
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				names.add(((TextView) a.getChildView(g, c, false, null, list).findViewById(R.id.club_name)).getText().toString());
		return names;
	}
}
