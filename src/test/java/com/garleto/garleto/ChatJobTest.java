/*
 * Robolectric tests drive the app's chat screens as user 101 while PeerClient sockets act as other
 * users against the Session's server. Each test then checks both sides: the frames the peers
 * received, the server's Chat message records with their delivered, read and revoked flags, the
 * app's SQLite rows and the list views. Screens are reached through openChat, the contact tree or
 * Session.next, and actions go through send, menu or synthesized touches. Because server and app
 * run asynchronously, most checks poll through Session.waitFor helpers instead of asserting at
 * once. Peers made through peer() are collected so tearDown closes them with the session.
 */
package com.garleto.garleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.garleto.garleto.enumerate.enum_msg_data_state;
import com.garleto.garleto.profile.Activity_Sync;
import com.garleto.garleto.protocol.ptl_imp_message_revoke;
import com.garleto.garleto.push.Service_Badge;
import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.utils.ZlibUtils;
import com.garleto.garleto.widget.PullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.server.Chat;

/**
 * The chat jobs between the app (zhangsan, 101) and other users who are plain socket clients:
 * send, receive, read receipts, revoke, forward, offline and roamed messages, older messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

	/**
	 * Item ids handed to onContextItemSelected by menu(); they must match the ids the chat
	 * screen's context menu uses.
	 */
	private static final int MENU_COPY = 0, MENU_FORWARD = 6, MENU_REVOKE = 7, MENU_DELETE = 8;

	private Session session;
	/**
	 * Filled only by peer(), so tearDown closes every peer even when a test fails midway.
	 */
	private final List<PeerClient> peers = new ArrayList<PeerClient>();

	@Before
	public void setUp() throws Exception {
		session = new Session();
	}

	@After
	public void tearDown() throws Exception {
		for (PeerClient p : peers)
			p.close();
		session.close();
	}

	@Test
	public void textWithEmojiSentFromAContactReachesThePeerAndShowsAsABubble() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		main.findViewById(R.id.re_contact_list).performClick();
		Session.idle();
		ListView contacts = (ListView) main.findViewById(R.id.listview_contactlist);
		// tapContact opens department rows until the named user appears, then taps it, which opens
		// the chat.
		tapContact(contacts, "李四");
		final Activity_Chat chat = (Activity_Chat) Session.next(main);
		assertEquals("李四", text(chat, R.id.chat_username));

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("Hello ");
		chat.findViewById(R.id.imageview_emoticons_normal).performClick();
		Session.idle();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_emoji).getVisibility());
		ViewPager pager = (ViewPager) chat.findViewById(R.id.viewpager_emoji);
		GridView faces = (GridView) pager.getChildAt(0).findViewById(R.id.gridview);
		// Tapping the first face of the first emoji page appends its code to the input; the
		// expected text rebuilds that code from the adapter item's resource id.
		faces.performItemClick(null, 0, 0);
		String face = App.getInstance().g_emojiData.GetFaceTextByResID((Integer) faces.getAdapter().getItem(0));
		assertTrue(face.length() > 0);
		chat.findViewById(R.id.btn_send).performClick();

		final String sent = "Hello " + face;
		// Matches against the "sender>receiver text" strings that texts() decodes from the peer's
		// 1101 frames.
		waitForTexts(lisi, "101>102 " + sent);
		final Chat.Msg msg = lastMessage();
		assertEquals(sent, msg.text);
		// The input box must be cleared once the message is sent.
		assertEquals("", text(chat, R.id.et_sendmessage));
		ListView list = (ListView) chat.findViewById(R.id.listview_message_list);
		assertEquals(Arrays.asList(sent), bubbles(list));
		// the XID from 1102 is kept for the row
		final long row = ((tag_db_message) list.getAdapter().getItem(0)).RowID;
		// The XID comes back from the server later, so the row's stored XID is polled until it
		// equals the server's.
		Session.waitFor("the XID of the sent row", new Callable<Boolean>() {
			public Boolean call() {
				return App.getInstance().g_sqliteXID.get_xid_by_rowid_and_uid(row, 0) == msg.xid;
			}
		});

		chat.back(null);
		main.findViewById(R.id.re_recent_list).performClick();
		Session.idle();
		// Row 0 of the recent list is the newest conversation, showing the sent text as its last
		// message.
		View first = recentRow(main, 0);
		assertEquals("李四", text(first, R.id.node_name));
		assertEquals(sent, text(first, R.id.node_lastmessage));
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		Activity_Chat chat = openChat(main, 102);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("");
		chat.findViewById(R.id.btn_send).performClick();
		// The pause gives any send time to reach the server before asserting that none did.
		Thread.sleep(300);
		Session.idle();
		assertTrue(session.server.chat().messages().isEmpty());
		assertEquals(0, ((ListView) chat.findViewById(R.id.listview_message_list)).getAdapter().getCount());
	}

	@Test
	public void messagesWithTheChatClosedCountAsUnreadRaiseANotificationAndAreReadWhenOpened() throws Exception {
		final Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		PeerClient wangfang = peer("wangfang");
		// the app is in the background
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));

		wangfang.sendText(0, 101, "Are you in?");
		// The badge counts unread messages over all conversations: 1, 2, then 3 after the next
		// messages.
		waitForUnread(main, "1");
		lisi.sendText(0, 101, "Lunch?");
		waitForUnread(main, "2");
		main.findViewById(R.id.re_recent_list).performClick();
		Session.idle();
		// The recent list orders conversations by their latest message: user 102 leads after its
		// message, then 105 moves back to the top with 2 unread.
		assertEquals("李四", text(recentRow(main, 0), R.id.node_name));
		assertEquals("1", text(recentRow(main, 0), R.id.node_msg_number));
		assertEquals("王芳", text(recentRow(main, 1), R.id.node_name));
		wangfang.sendText(0, 101, "Hello?");
		waitForUnread(main, "3");
		assertEquals("王芳", text(recentRow(main, 0), R.id.node_name));
		assertEquals("2", text(recentRow(main, 0), R.id.node_msg_number));
		// acknowledged with 1103
		Session.waitFor("the acknowledgements", new Callable<Boolean>() {
			public Boolean call() {
				for (Chat.Msg m : session.server.chat().messages())
					if (!m.delivered.contains(101L))
						return false;
				return true;
			}
		});

		// one notification per message through Service_Badge; the last one stays
		Intent last = null;
		// Drains every started service and keeps only the last Service_Badge intent; running that
		// one should leave exactly one notification, for the newest message.
		for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null;)
			if (Service_Badge.class.getName().equals(i.getComponent().getClassName()))
				last = i;
		assertNotNull(last);
		// Robolectric does not run started services by itself, so the service is built and started
		// by hand.
		Robolectric.buildService(Service_Badge.class, last).create().get().onStartCommand(last, 0, 1);
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Session.waitFor("the notification", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("王芳", shadowOf(n).getContentTitle().toString());
		assertEquals("Hello?", shadowOf(n).getContentText().toString());
		// its tap opens the main screen (Receiver_Notification)
		n.contentIntent.send();
		Session.idle();
		Intent open = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Activity_Main.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("fromapppush", false));

		// opening the conversation reads it (1104)
		((ListView) main.findViewById(R.id.listview_recentlist)).performItemClick(null, 0, 0);
		Activity_Chat chat = (Activity_Chat) Session.next(main);
		assertEquals(Arrays.asList("Are you in?", "Hello?"), bubbles((ListView) chat.findViewById(R.id.listview_message_list)));
		// The one unread message from 102 still counts on the badge.
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.unread_msg_number));
		// Only messages sent by 105 may gain 101 as reader; the loop after the wait asserts the
		// converse, that the message from 102 stays unread.
		Session.waitFor("the read receipts", new Callable<Boolean>() {
			public Boolean call() {
				for (Chat.Msg m : session.server.chat().messages())
					if (m.send == 105 && !m.read.contains(101L))
						return false;
				return true;
			}
		});
		for (Chat.Msg m : session.server.chat().messages())
			assertEquals(m.send == 105, m.read.contains(101L));
	}

	@Test
	public void aLongTextFromAPeerAndTheMessageAfterItBothArrive() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		Activity_Chat chat = openChat(main, 102);
		StringBuilder text = new StringBuilder();
		// A fixed seed gives the same text each run: random base-36 digits until it reaches 42000
		// characters.
		java.util.Random random = new java.util.Random(1);
		while (text.length() < 42000)
			text.append(Integer.toString(random.nextInt(36), 36));   // its frame is about 28 KB
		lisi.sendText(0, 101, text.toString());
		// The short message right after the long one must also arrive, and both must show in
		// order.
		lisi.sendText(0, 101, "Did it arrive?");
		final ListView list = (ListView) chat.findViewById(R.id.listview_message_list);
		final List<String> want = Arrays.asList(text.toString(), "Did it arrive?");
		Session.waitFor("the long text and the message after it", new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(bubbles(list));
			}
		});
	}

	@Test
	public void revokeTurnsTheMessageIntoTheNoticeOnBothSides() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		final PeerClient lisi = peer("lisi");
		final Activity_Chat chat = openChat(main, 102);
		final ListView list = (ListView) chat.findViewById(R.id.listview_message_list);
		send(chat, "Wrong chat, sorry");
		waitForTexts(lisi, "101>102 Wrong chat, sorry");
		final long xid = lastMessage().xid;
		// Revoking needs the server XID on the row, so the test waits for it before opening the
		// menu.
		waitForXid(list, 0);

		menu(list, 0, MENU_REVOKE);
		Session.waitFor("the revoke at the peer", new Callable<Boolean>() {
			public Boolean call() {
				return !lisi.received(1115).isEmpty();
			}
		});
		// The first 1115 frame the peer received must carry the revoked XID and 101 as sender.
		byte[] f = lisi.received(1115).get(0);
		ptl_imp_message_revoke r = new ptl_imp_message_revoke(f, f.length);
		r.unpack();
		assertEquals(xid, r.iXID);
		assertEquals(101, r.iSendUID);
		assertTrue(lastMessage().revoked);
		assertEquals(Arrays.asList("You recalled a message"), bubbles(list));
		long row = ((tag_db_message) list.getAdapter().getItem(0)).RowID;
		// The local row stays in the list, but its stored state becomes revoked.
		assertEquals(enum_msg_data_state.MDS_Revoked.ordinal(), App.getInstance().g_sqliteData.getOneMessageDBData(row).MsgState);

		// the peer revokes its own message: the open chat shows the notice
		lisi.sendText(0, 101, "Forget this");
		waitForBubbles(list, "You recalled a message", "Forget this");
		// The peer revokes its own last message by hand: the frame carries that message's XID, 102
		// as sender and 101 as receiver.
		ptl_imp_message_revoke back = new ptl_imp_message_revoke(1115, 128);
		back.iXID = lastMessage().xid;
		back.iSendUID = 102;
		back.iRecvUID = 101;
		back.pack();
		lisi.send(back.GetBuffer(), back.GetPosition());
		waitForBubbles(list, "You recalled a message", "李四 recalled a message");
	}

	@Test
	public void revokePastTheRevokeTimeIsRefusedByTheApp() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		// The revoke limit is 120 seconds; the row's time is moved back 121000 ms, one second past
		// it, in the format the row uses.
		assertEquals(120, App.getInstance().g_runBase.GetMessageRevokeSeconds());
		Activity_Chat chat = openChat(main, 102);
		ListView list = (ListView) chat.findViewById(R.id.listview_message_list);
		send(chat, "Old news");
		waitForTexts(lisi, "101>102 Old news");
		waitForXid(list, 0);
		tag_db_message msg = (tag_db_message) list.getAdapter().getItem(0);
		msg.MsgTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 121000));

		menu(list, 0, MENU_REVOKE);
		// The refusal toast names the limit.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("120"));
		Thread.sleep(300);
		Session.idle();
		// After the pause, no 1115 frame has reached the peer and the server message is not
		// revoked.
		assertTrue(lisi.received(1115).isEmpty());
		assertFalse(lastMessage().revoked);
		assertEquals(Arrays.asList("Old news"), bubbles(list));
	}

	@Test
	public void copyPutsTheTextOnTheClipboardAndDeleteRemovesTheMessage() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		lisi.sendText(0, 101, "Call me back");
		lisi.sendText(0, 101, "At 5");
		waitForUnread(main, "2");
		Activity_Chat chat = openChat(main, 102);
		ListView list = (ListView) chat.findViewById(R.id.listview_message_list);
		assertEquals(Arrays.asList("Call me back", "At 5"), bubbles(list));

		// Copy works on position 0; deleting position 1 removes both the bubble and its database
		// row.
		menu(list, 0, MENU_COPY);
		ClipboardManager cm = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Call me back", cm.getPrimaryClip().getItemAt(0).getText().toString());

		long row = ((tag_db_message) list.getAdapter().getItem(1)).RowID;
		menu(list, 1, MENU_DELETE);
		assertEquals(Arrays.asList("Call me back"), bubbles(list));
		assertEquals(null, App.getInstance().g_sqliteData.getOneMessageDBData(row));
		chat.back(null);
		main.findViewById(R.id.re_recent_list).performClick();
		Session.idle();
		// With the newest message deleted, the recent list falls back to the remaining one.
		assertEquals("Call me back", text(recentRow(main, 0), R.id.node_lastmessage));
	}

	@Test
	public void forwardSendsTheMessageToTheUserChosenInTransmit() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		PeerClient wangfang = peer("wangfang");
		lisi.sendText(0, 101, "Meeting moved to 3pm");
		waitForUnread(main, "1");
		Activity_Chat chat = openChat(main, 102);
		ListView list = (ListView) chat.findViewById(R.id.listview_message_list);

		menu(list, 0, MENU_FORWARD);
		Activity transmit = Session.next(chat);
		assertTrue(transmit instanceof Activity_Transmit);
		// recent conversations first; then the contacts
		assertEquals(1, ((ListView) transmit.findViewById(R.id.listview_recentlist)).getAdapter().getCount());
		transmit.findViewById(R.id.btn_contact_listview).performClick();
		Session.idle();
		tapContact((ListView) transmit.findViewById(R.id.listview_contactlist), "王芳");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping the contact already finishes the transmit screen and leaves a confirmation
		// dialog whose positive button sends.
		assertTrue(transmit.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitForTexts(wangfang, "101>105 Meeting moved to 3pm");
		Chat.Msg forwarded = lastMessage();
		assertEquals(101, forwarded.send);
		assertEquals(105, forwarded.recv);
		// the original stays itself: deleting it leaves the forwarded copy
		menu(list, 0, MENU_DELETE);
		// Deleting the original empties this chat; the forwarded copy stays at the server and with
		// 105.
		assertEquals(0, list.getAdapter().getCount());

		// the forwarded copy is a sent message: nothing unread at the next login
		chat.back(null);
		// After logging in again, the forward heads the recent list with no unread badge, because
		// the app's user sent it.
		logout(main);
		main = session.login("zhangsan", "123456");
		main.findViewById(R.id.re_recent_list).performClick();
		Session.idle();
		assertEquals("王芳", text(recentRow(main, 0), R.id.node_name));
		assertEquals("Meeting moved to 3pm", text(recentRow(main, 0), R.id.node_lastmessage));
		assertEquals("", text(main.getWindow().getDecorView(), R.id.unread_msg_number));
		assertEquals(Arrays.asList("Meeting moved to 3pm"), bubbles((ListView) openChat(main, 105).findViewById(R.id.listview_message_list)));
	}

	@Test
	public void searchInTransmitListsOnlyTheCurrentMatches() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		Activity_Chat chat = openChat(main, 102);
		send(chat, "Minutes attached");
		Session.idle();
		menu((ListView) chat.findViewById(R.id.listview_message_list), 0, MENU_FORWARD);
		Activity_Transmit transmit = (Activity_Transmit) Session.next(chat);
		transmit.findViewById(R.id.btn_contact_listview).performClick();
		Session.idle();
		// searchList follows the query: one match, none, and none again once the query is cleared,
		// even right after a match.
		SearchView search = transmit.contactFragment.searchView;
		search.setQuery("wangfang", false);
		assertEquals(1, transmit.searchList.getCount());
		search.setQuery("nobody", false);
		assertEquals(0, transmit.searchList.getCount());
		search.setQuery("wangfang", false);
		search.setQuery("", false);
		assertEquals(0, transmit.searchList.getCount());
	}

	@Test
	public void messagesSentWhileOfflineArriveAtTheNextLoginAsUnread() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		lisi.sendText(0, 101, "Are you there?");
		waitForUnread(main, "1");
		// logout returns only once the server sees 101 offline, so the next two messages are held
		// for later delivery.
		logout(main);
		lisi.sendText(0, 101, "Call me");
		lisi.sendText(0, 101, "Urgent");
		// the first one is revoked while the app is offline: kept for its user-state blob
		ptl_imp_message_revoke r = new ptl_imp_message_revoke(1115, 128);
		// Message 0 at the server is the one delivered before logout; revoking it now leaves one
		// pending revoke for 101.
		r.iXID = session.server.chat().messages().get(0).xid;
		r.iSendUID = 102;
		r.iRecvUID = 101;
		r.pack();
		lisi.send(r.GetBuffer(), r.GetPosition());
		Session.waitFor("the pending revoke", new Callable<Boolean>() {
			public Boolean call() {
				return session.server.store().users.get(101L).pendingRevokes.size() == 1;
			}
		});

		main = session.login("zhangsan", "123456");
		// Only the two messages sent while offline count as unread.
		waitForUnread(main, "2");
		main.findViewById(R.id.re_recent_list).performClick();
		Session.idle();
		assertEquals("2", text(recentRow(main, 0), R.id.node_msg_number));
		assertEquals("Urgent", text(recentRow(main, 0), R.id.node_lastmessage));
		// The pending revoke is delivered at login and cleared at the server once the app
		// acknowledges it.
		Session.waitFor("the revoke acknowledged (1116)", new Callable<Boolean>() {
			public Boolean call() {
				return session.server.store().users.get(101L).pendingRevokes.isEmpty();
			}
		});
		// The app finds the revoked row by its XID and marks it revoked, and the chat shows the
		// notice in its place.
		long first = App.getInstance().g_sqliteXID.get_rowid_by_xid(r.iXID);
		assertEquals(enum_msg_data_state.MDS_Revoked.ordinal(), App.getInstance().g_sqliteData.getOneMessageDBData(first).MsgState);
		Activity_Chat chat = openChat(main, 102);
		assertEquals(Arrays.asList("李四 recalled a message", "Call me", "Urgent"), bubbles((ListView) chat.findViewById(R.id.listview_message_list)));
	}

	@Test
	public void roamingBringsEarlierMessagesAtLoginWithoutDuplicates() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		// the sync switch on, 30 days
		main.findViewById(R.id.re_profile).performClick();
		Session.idle();
		main.profileFragment.getView().findViewById(R.id.re_sync).performClick();
		Activity_Sync sync = (Activity_Sync) Session.next(main);
		sync.findViewById(R.id.rl_switch_msgsync).performClick();
		ListView days = (ListView) sync.findViewById(R.id.listview_sync);
		// Position 1 of the days list is what gets saved as the stored value 1.
		days.getAdapter().getView(1, null, days).performClick();
		assertTrue(App.getInstance().g_Config.LoadUserBool("sync", "switch"));
		assertEquals(1, App.getInstance().g_Config.LoadUserInt("sync", "days"));
		sync.finish();

		PeerClient lisi = peer("lisi");
		lisi.sendText(0, 101, "one");
		waitForUnread(main, "1");
		Activity_Chat chat = openChat(main, 102);
		send(chat, "two");
		waitForXid((ListView) chat.findViewById(R.id.listview_message_list), 1);
		chat.back(null);
		logout(main);

		// zhangsan on another device, and lisi, while the app is offline
		PeerClient otherDevice = PeerClient.login(session.server.port(), "zhangsan", "123456");
		otherDevice.sendText(0, 102, "three from my PC");
		waitForTexts(lisi, "101>102 three from my PC");
		otherDevice.close();
		lisi.sendText(0, 101, "four");
		// Four server messages: one, two, three and four.
		Session.waitFor("four at the server", new Callable<Boolean>() {
			public Boolean call() {
				return session.server.chat().messages().size() == 4;
			}
		});

		main = session.login("zhangsan", "123456");
		waitForUnread(main, "1");
		chat = openChat(main, 102);
		// After login all four show once each and in order; only four is unread, since three was
		// sent by the user.
		assertEquals(Arrays.asList("one", "two", "three from my PC", "four"), bubbles((ListView) chat.findViewById(R.id.listview_message_list)));
	}

	@Test
	public void pullingDownTheChatLoadsOlderMessages() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		for (int i = 1; i <= 17; i++)
			lisi.sendText(0, 101, "m" + i);
		// All 17 are unread, so the first opening shows all of them.
		waitForUnread(main, "17");
		Activity_Chat chat = openChat(main, 102);
		ListView list = (ListView) chat.findViewById(R.id.listview_message_list);
		assertEquals(17, list.getAdapter().getCount());
		chat.back(null);

		chat = openChat(main, 102);
		list = (ListView) chat.findViewById(R.id.listview_message_list);
		// On reopening, only the latest 15 load, m3 to m17.
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("m3", bubbles(list).get(0));
		// The list is scrolled to its top so the pull view takes the drag.
		list.setSelection(0);
		Session.idle();
		PullToRefreshView pull = (PullToRefreshView) chat.findViewById(R.id.chat_pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// A down at y 100, moves in 40-pixel steps to 600 and an up form a 500-pixel pull, which
		// must load the two older messages.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 600; y += 40)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		final ListView shown = list;
		Session.waitFor("the older messages", new Callable<Boolean>() {
			public Boolean call() {
				return shown.getAdapter().getCount() == 17;
			}
		});
		assertEquals("m1", bubbles(list).get(0));
		assertEquals("m17", bubbles(list).get(16));
	}

	@Test
	public void clubMessageReachesEveryMemberButTheSender() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		PeerClient bob = peer("bob");
		PeerClient alice = peer("alice");
		// Opens group 5001 with user id 0; the peer and bob are expected to receive the message
		// and alice is not.
		App.getInstance().OpenChatView(main, 0, 5001);
		Activity_Chat chat = (Activity_Chat) Session.next(main);
		send(chat, "Standup in 5");
		waitForTexts(lisi, "101>5001 Standup in 5");
		waitForTexts(bob, "101>5001 Standup in 5");
		Thread.sleep(300);
		assertTrue(alice.received(1101).isEmpty());
		// Reads each frame's 16-bit little-endian type from bytes 4 and 5; none sent to 101 may be
		// a 1101, so the sender gets no echo.
		for (byte[] f : session.server.sentTo(101))
			assertFalse(((f[4] & 0xff) | (f[5] & 0xff) << 8) == 1101);
		assertEquals(Arrays.asList("Standup in 5"), bubbles((ListView) chat.findViewById(R.id.listview_message_list)));
	}

	@Test
	public void textWithAMarkerWhoseIndexIsNoNumberShowsAsText() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		Activity_Chat chat = openChat(main, 102);
		// The marker's index is a letter, so the text splits into three bubbles and the marker
		// shows as plain text.
		lisi.sendText(0, 101, "see /tt:x: here");
		waitForBubbles((ListView) chat.findViewById(R.id.listview_message_list), "see ", "/tt:x:", " here");
	}

	@Test
	public void textBetweenTwoPicturesStaysBetweenThem() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		Activity_Chat chat = openChat(main, 102);
		// The text has a picture marker on each side; the app must split it into three rows in
		// order, keeping each marker in its own row.
		lisi.sendMessage(0, 101, 0, 100, "/tt:1:mid/tt:2:", "1:a1a1a1a1a1a1a1a1:40:30;2:b2b2b2b2b2b2b2b2:40:30;");
		final ListAdapter a = ((ListView) chat.findViewById(R.id.listview_message_list)).getAdapter();
		Session.waitFor("the three pieces", () -> a.getCount() == 3);
		assertEquals("/tt:1:", ((tag_db_message) a.getItem(0)).MsgBuffer);
		assertEquals("mid", ((tag_db_message) a.getItem(1)).MsgBuffer);
		assertEquals("/tt:2:", ((tag_db_message) a.getItem(2)).MsgBuffer);
	}

	@Test
	public void rowOfAnAdminTextIsReusedForTheNextMessage() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = peer("lisi");
		Activity_Chat chat = openChat(main, 102);
		lisi.sendText(0, 101, "admin");
		lisi.sendText(0, 101, "hello");
		ListView list = (ListView) chat.findViewById(R.id.listview_message_list);
		final ListAdapter a = list.getAdapter();
		Session.waitFor("both messages", () -> a.getCount() == 2);
		// Row 0's view is passed as convertView for row 1, so the view built for the admin text
		// must be reusable for a normal message.
		View row = a.getView(1, a.getView(0, null, list), list);
		assertEquals("hello", text(row, R.id.tv_chatcontent));
	}

	// ---------------------------------------------------------------- helpers

	private PeerClient peer(String account) throws Exception {
		// alice and bob log in with their own passwords; every other account uses the shared one.
		PeerClient p = PeerClient.login(session.server.port(), account, account.equals("alice") ? "alice1" : account.equals("bob") ? "bob1" : "123456");
		peers.add(p);
		return p;
	}

	private Chat.Msg lastMessage() {
		List<Chat.Msg> all = session.server.chat().messages();
		// The server keeps messages in arrival order, so the last entry is the newest.
		return all.get(all.size() - 1);
	}

	/**
	 * Logs out from the main screen, which Android then destroys (Robolectric only marks it
	 * finishing); the login screen it opens is left aside. Returns once the server has seen the
	 * connection close, and so has every frame the app sent before it.
	 */
	private void logout(Activity_Main main) throws Exception {
		main.LogoutCompletely();
		Session.idle();
		main.onDestroy();
		// Empties the queue of started activities, including the login screen.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		Session.waitFor("the logout at the server", new Callable<Boolean>() {
			public Boolean call() {
				return !session.server.isOnline(101);
			}
		});
	}

	private static Activity_Chat openChat(Activity_Main main, long uid) {
		App.getInstance().OpenChatView(main, uid, 0);
		return (Activity_Chat) Session.next(main);
	}

	private static void send(Activity_Chat chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** Long-presses a bubble, then picks a context-menu item. */
	private static void menu(ListView list, int position, int item) {
		// Calls the long-click listener directly, then sends the item to the chat activity App
		// keeps; idling lets the resulting UI work run.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		App.getInstance().chatActivity.onContextItemSelected(new RoboMenuItem(item));
		Session.idle();
	}

	/** The 1101 messages a peer received, as "sender>receiver text". */
	private static List<String> texts(PeerClient peer) {
		List<String> l = new ArrayList<String>();
		// Frames whose first 16-bit field is not 0 are skipped. After two 32-bit fields comes a
		// length and that many zlib bytes. Inside, after one 32-bit field, come the sender and
		// receiver, then a 32-bit, an 8-bit and a 64-bit field, then the text.
		for (byte[] f : peer.received(1101)) {
			ptl_get p = new ptl_get(f, f.length);
			if (p.GetUInt16() != 0)
				continue;
			p.GetUInt32();
			p.GetUInt32();
			// Masking with 0xffff reads the length as unsigned, 0 to 65535.
			int zlen = p.GetUInt16() & 0xffff;
			byte[] z = new byte[zlen];
			p.GetMemory(z, zlen);
			byte[] raw = ZlibUtils.decompress(z);
			ptl_get_mem m = new ptl_get_mem(raw, raw.length);
			m.GetUInt32();
			long send = m.GetUInt32();
			long recv = m.GetUInt32();
			m.GetUInt32();
			m.GetUInt08();
			m.GetUInt64();
			l.add(send + ">" + recv + " " + m.GetUniString());
		}
		return l;
	}

	private static void waitForTexts(final PeerClient peer, final String text) throws Exception {
		Session.waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return texts(peer).contains(text);
			}
		});
	}

	private static void waitForUnread(final Activity_Main main, final String count) throws Exception {
		Session.waitFor(count + " unread", new Callable<Boolean>() {
			public Boolean call() {
				return count.equals(text(main.getWindow().getDecorView(), R.id.unread_msg_number));
			}
		});
	}

	/** Waits until the row at this position has its XID from the server's 1102. */
	private static void waitForXid(final ListView list, final int position) throws Exception {
		Session.waitFor("the XID", new Callable<Boolean>() {
			public Boolean call() {
				long row = ((tag_db_message) list.getAdapter().getItem(position)).RowID;
				// A row has an XID once the stored value is above 0.
				return App.getInstance().g_sqliteXID.get_xid_by_rowid_and_uid(row, 0) > 0;
			}
		});
	}

	private static void waitForBubbles(final ListView list, String... texts) throws Exception {
		final List<String> want = Arrays.asList(texts);
		Session.waitFor("the bubbles " + want, new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(bubbles(list));
			}
		});
	}

	/** The texts of the chat's bubbles, top to bottom. */
	private static List<String> bubbles(ListView list) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			l.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_chatcontent)).getText().toString());
		return l;
	}

	private static View recentRow(Activity_Main main, int position) {
		ListView recent = (ListView) main.findViewById(R.id.listview_recentlist);
		// The row is built from the adapter, so the result does not depend on scrolling.
		return recent.getAdapter().getView(position, null, recent);
	}

	/** Opens the departments down to the user and taps the user's row. */
	private static void tapContact(ListView list, String name) {
		List<String> opened = new ArrayList<String>();
		// Each round scans the current rows and taps the user if present; otherwise it opens the
		// first department not yet opened and scans again. It fails after five rounds or when no
		// department is left.
		for (int round = 0; round < 5; round++) {
			ListAdapter a = list.getAdapter();
			int dept = -1;
			for (int i = 0; i < a.getCount(); i++) {
				View row = a.getView(i, null, list);
				TextView user = (TextView) row.findViewById(R.id.user_name);
				TextView deptName = (TextView) row.findViewById(R.id.dept_name);
				if (user != null && name.equals(user.getText().toString())) {
					list.performItemClick(null, i, a.getItemId(i));
					Session.idle();
					return;
				}
				if (deptName != null && dept < 0 && !opened.contains(deptName.getText().toString())) {
					opened.add(deptName.getText().toString());
					dept = i;
				}
			}
			if (dept < 0)
				break;
			list.performItemClick(null, dept, a.getItemId(dept));
			Session.idle();
		}
		throw new AssertionError("no contact " + name);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		TextView v = (TextView) parent.findViewById(id);
		// A hidden view reads as empty, so an absent badge compares equal to "".
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}
}
