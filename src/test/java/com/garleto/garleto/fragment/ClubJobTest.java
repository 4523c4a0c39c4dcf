/*
 * Drives the club screens of the running app against a test server through a Session. Each test
 * logs in, opens the club list from the contact tab, then either changes clubs on the server or
 * taps through the UI, and waits until the list, the chat or the server's message log shows the
 * result. The helpers read list rows as "name count" strings, so club rows and section headings
 * compare as plain lists. Each test gets a fresh Session from setUp, and tearDown logs out before
 * closing it.
 */
package com.garleto.garleto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.garleto.garleto.Activity_Chat;
import com.garleto.garleto.Activity_ClubInfo;
import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.Chat;

@RunWith(RobolectricTestRunner.class)
public class ClubJobTest {

	/**
	 * A fresh server and app for each test, closed in tearDown.
	 */
	private Session session;

	@Before
	public void setUp() throws Exception {
		session = new Session();
	}

	@After
	public void tearDown() {
		// logging out clears the club list: the user leaves it first, as for the profile screen's logout
		if (App.getInstance().mainActivity != null)
			App.getInstance().mainActivity.findViewById(R.id.re_profile).performClick();
		// Closed last, after the logout click has run against it.
		session.close();
	}

	@Test
	public void clubListOpensTheClubChatAndItsMembers() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		ListView list = openClubList(main);
		// Headings carry the number of clubs under them. An empty count leaves a trailing space,
		// as in "Groups ".
		assertEquals(Arrays.asList("Clubs 1", "Project Phoenix 3", "Groups ", "Broadcasts 1", "All staff 5"), rows(list));

		Activity_Chat chat = (Activity_Chat) tap(main, list, "Project Phoenix");
		assertEquals("Project Phoenix", ((TextView) chat.findViewById(R.id.chat_username)).getText().toString());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("Kick-off at ten");
		chat.findViewById(R.id.btn_send).performClick();
		// 101 is the logged-in user. The send counts only once the server's last message is this
		// text from that id.
		waitForMessage(101, "Kick-off at ten");
		Chat.Msg sent = lastMessage();
		assertEquals(1, sent.mainType);
		// 5001 is the tapped club: the next test renames 5001, and the row "Project Phoenix"
		// becomes "Phoenix II".
		assertEquals(5001, sent.recv);

		chat.findViewById(R.id.imageview_setting_club).performClick();
		Activity_ClubInfo info = (Activity_ClubInfo) Session.next(chat);
		// The member total is shown in brackets and matches the 3 on the list row.
		assertEquals("(3)", ((TextView) info.findViewById(R.id.tv_m_total)).getText().toString());
		assertEquals(Arrays.asList("张三", "李四", "Bob Smith"), texts((ViewGroup) info.findViewById(R.id.gridview)));
	}

	@Test
	public void clubChangesFromTheServerAppear() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		ListView list = openClubList(main);

		session.server.clubs().create(5004, 100, "Design review", 104, 101, 105);   // a whole club (309)
		session.server.clubs().addMember(5001, 103);                                 // 310
		session.server.clubs().removeMember(5003, 105, true);                       // 302
		session.server.clubs().rename(5001, "Phoenix II", "Monday and Thursday");    // 303
		// Traced: 5001 gains member 103, so its count goes from 3 to 4, and it takes the new name.
		// The new club 5004 has three members and puts 1 under Groups. Removing 105 from 5003
		// takes All staff from 5 to 4.
		waitForRows(list, "Clubs 1", "Phoenix II 4", "Groups 1", "Design review 3", "Broadcasts 1", "All staff 4");

		session.server.clubs().delete(5004);                                         // 306
		session.server.clubs().removeMember(5001, 101, true);                       // I leave: 302, 306
		// Removing 101, the logged-in user, takes 5001 off this user's list, so Clubs and Groups
		// are both left with empty counts.
		waitForRows(list, "Clubs ", "Groups ", "Broadcasts 1", "All staff 4");
	}

	@Test
	public void deletedSystemClubIsGone() throws Exception {
		session.login("zhangsan", "123456");
		final App app = App.getInstance();
		session.server.clubs().create(5005, 102, "Notices", 102, 101);   // a system club (309)
		// The system club is checked in the app's club table through FindClubNode, not in a list
		// view.
		Session.waitFor("the system club", new Callable<Boolean>() {
			public Boolean call() {
				// A null result means the id is not in the table, which is what the two waits test
				// in turn.
				return app.g_runClubList.FindClubNode(5005) != null;
			}
		});
		session.server.clubs().delete(5005);                              // 306
		Session.waitFor("the system club gone", new Callable<Boolean>() {
			public Boolean call() {
				return app.g_runClubList.FindClubNode(5005) == null;
			}
		});
	}

	@Test
	public void clubBansBlockSendingAndPrivateChats() throws Exception {
		// The second user, 102, logs in here, so 102 is the sender checked later.
		Activity_Main main = session.login("lisi", "123456");
		Activity_Chat chat = (Activity_Chat) tap(main, openClubList(main), "Project Phoenix");
		final App app = App.getInstance();

		session.server.clubs().banTalk(5001, true);
		Session.waitFor("the talk ban", new Callable<Boolean>() {
			public Boolean call() {
				return app.g_runClubList.FindClubNode(5001).bantalk;
			}
		});
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("Anyone there?");
		chat.findViewById(R.id.btn_send).performClick();
		// While the ban holds, a send only shows this toast. The typed text stays in the box and
		// the server gets no message.
		assertEquals(app.getString(R.string.pur_clubbantalk), ShadowToast.getTextOfLatestToast());
		assertEquals("Anyone there?", input.getText().toString());
		assertTrue(session.server.chat().messages().isEmpty());

		session.server.clubs().banTalk(5001, false);
		Session.waitFor("the lifted ban", new Callable<Boolean>() {
			public Boolean call() {
				return !app.g_runClubList.FindClubNode(5001).bantalk;
			}
		});
		// The text is still in the box from the blocked try, so this click sends it without typing
		// again.
		chat.findViewById(R.id.btn_send).performClick();
		waitForMessage(102, "Anyone there?");
		// Finished so the main activity is on top for the contact search below.
		chat.finish();

		// no private chat with another plain member of a club that bans it
		session.server.clubs().banOther(5001, true);
		Session.waitFor("the private-chat ban", new Callable<Boolean>() {
			public Boolean call() {
				return app.g_runClubList.FindClubNode(5001).banother;
			}
		});
		main.findViewById(R.id.re_contact_list).performClick();
		main.findViewById(R.id.btn_contact_listview).performClick();
		SearchView search = (SearchView) main.findViewById(R.id.svw_searchcontact);
		search.setQuery("bob", false);
		Session.idle();
		// Cleared first, so the null below speaks only of the tap that follows.
		shadowOf(main).clearNextStartedActivities();
		// The first search hit is the other plain club member. Tapping it must show the ban toast
		// and start no chat.
		main.searchList.performItemClick(main.searchList.getChildAt(0), 0, 0);
		assertEquals(app.getString(R.string.pur_clubbanother), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Switches to the contact tab, then to its club view, and lets the looper run so the list is
	 * filled before it is returned.
	 */
	static ListView openClubList(Activity_Main main) {
		main.findViewById(R.id.re_contact_list).performClick();
		main.findViewById(R.id.btn_club_listview).performClick();
		Session.idle();
		return (ListView) main.findViewById(R.id.listview_clublist);
	}

	/** Each shown row of the club list: its name and its count. */
	static List<String> rows(ListView list) {
		Session.idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.club_name);
			TextView count = (TextView) row.findViewById(R.id.club_count);
			// Section headings use the department row layout, so a row without club_name is read
			// through dept_name and dept_count.
			if (name == null) {
				name = (TextView) row.findViewById(R.id.dept_name);
				count = (TextView) row.findViewById(R.id.dept_count);
			}
			// Joined with one space, so an empty count gives "Groups " with the space kept.
			rows.add(name.getText() + " " + count.getText());
		}
		return rows;
	}

	/**
	 * Polls until the shown rows equal the expected ones, in order.
	 */
	static void waitForRows(final ListView list, String... expected) throws Exception {
		final List<String> want = Arrays.asList(expected);
		try {
			Session.waitFor("the rows " + want, new Callable<Boolean>() {
				public Boolean call() {
					return rows(list).equals(want);
				}
			});
		} catch (AssertionError e) {
			// On timeout this reports both lists. If they happen to match by then, the original
			// error is still rethrown.
			assertEquals(want, rows(list));
			throw e;
		}
	}

	/** Taps the row whose name starts with the text and returns the activity that the tap started. */
	static Activity tap(Activity from, ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matching the name plus a space picks "Project Phoenix 3" for "Project Phoenix", but
			// not a row whose name only starts with it, such as "Project Phoenix II 4".
			if (rows(list).get(i).startsWith(name + " ")) {
				// The child index counts from the first visible row, so the adapter position adds
				// getFirstVisiblePosition.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				// The tap is expected to start an activity, which Session.next returns.
				return Session.next(from);
			}
		}
		// fail throws, so the return below is never reached.
		fail("no row " + name + " in " + rows(list));
		return null;
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	static List<String> texts(ViewGroup group) {
		// requestLayout and idle give the group a layout pass first, so grid and dialog children
		// are in place before they are read.
		group.requestLayout();
		Session.idle();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// A hidden view is skipped together with everything under it.
			if (!v.isShown())
				continue;
			// A TextView gives its text, and other groups are searched depth first, which keeps
			// layout order.
			if (v instanceof TextView)
				texts.add(((TextView) v).getText().toString());
			else if (v instanceof ViewGroup)
				texts.addAll(texts((ViewGroup) v));
		}
		return texts;
	}

	private Chat.Msg lastMessage() {
		List<Chat.Msg> all = session.server.chat().messages();
		// Needs at least one message in the server's log; callers check for an empty log first.
		return all.get(all.size() - 1);
	}

	private void waitForMessage(final long from, final String text) throws Exception {
		Session.waitFor("the message " + text, new Callable<Boolean>() {
			public Boolean call() {
				List<Chat.Msg> all = session.server.chat().messages();
				// The isEmpty check comes first because lastMessage reads the last element.
				return !all.isEmpty() && lastMessage().send == from && text.equals(lastMessage().text);
			}
		});
	}
}
