/*
 * Logs in and has a second client send a text message to user 101, then waits for the unread
 * badge. It checks that the recent list shows one conversation, and that the first item of its
 * long-press dialog removes it from the list and from the stored recent users. The second client
 * is closed in tearDown before the session.
 */
package com.garleto.garleto.fragment;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.PeerClient;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RecentJobTest {

	private Session session;
	/**
	 * The second client, left null if a test fails before logging it in.
	 */
	private PeerClient lisi;

	@Before
	public void setUp() throws Exception {
		session = new Session();
	}

	@After
	public void tearDown() throws Exception {
		if (lisi != null)
			lisi.close();
		session.close();
	}

	@Test
	public void longPressRemovesTheConversation() throws Exception {
		final Activity_Main main = session.login("zhangsan", "123456");
		lisi = PeerClient.login(session.server.port(), "lisi", "123456");
		lisi.sendText(0, 101, "Hello");
		Session.waitFor("the message", new Callable<Boolean>() {
			public Boolean call() {
				// The badge is found from the whole window and counts as "1" only while it is
				// visible.
				return "1".equals(text(main.getWindow().getDecorView(), R.id.unread_msg_number));
			}
		});
		main.findViewById(R.id.re_recent_list).performClick();
		Session.idle();
		ListView recent = (ListView) main.findViewById(R.id.listview_recentlist);
		assertEquals(1, recent.getAdapter().getCount());
		// The row is built from the adapter directly, so no layout of the list is needed.
		assertEquals("李四", text(recent.getAdapter().getView(0, null, recent), R.id.node_name));

		// Called directly with no view; position 0 is the only conversation.
		recent.getOnItemLongClickListener().onItemLongClick(recent, null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The first item of the long-press dialog removes the conversation.
		dialog.getListView().performItemClick(null, 0, 0);
		Session.idle();
		assertEquals(0, recent.getAdapter().getCount());
		// The stored recent users must be empty too, not just the list.
		assertEquals(0, App.getInstance().g_Config.getAllRecentuser().size());
	}

	private static String text(View parent, int id) {
		TextView v = (TextView) parent.findViewById(id);
		// A hidden view reads as empty, so stale text in a hidden badge never matches.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}
}
