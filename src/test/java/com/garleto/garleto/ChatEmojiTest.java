/*
 * Robolectric test that a peer's text with two emoji codes shows in the chat list with one image
 * span per code and keeps them after a later message redraws the list. It also checks that the
 * long-press copy puts the raw codes, not images, on the clipboard. Session logs the app's user
 * in, while a PeerClient socket client sends as a second user.
 */
package com.garleto.garleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatEmojiTest {

	/**
	 * Made fresh in setUp and closed in tearDown, so each test gets its own server and login.
	 */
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
	public void emojiCodesShowAsImagesAndAreCopiedAsCodes() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		PeerClient lisi = PeerClient.login(session.server.port(), "lisi", "123456");
		// Opens the one-to-one chat with user 102; the peer then sends to 101, the app's own user.
		App.getInstance().OpenChatView(main, 102, 0);
		Activity chat = Session.next(main);
		final ListView list = (ListView) chat.findViewById(R.id.listview_message_list);

		final String text = "hi /sm and /花! www.example.com";
		lisi.sendText(0, 101, text);
		// Two spans are expected because the text holds two codes; the plain words and the web
		// address must stay text.
		Session.waitFor("the faces", () -> faces(row(list, text)) == 2);
		// a later message redraws the list; the first keeps its faces
		lisi.sendText(0, 101, "/ok");
		// Waiting for the second row's single face makes sure the list has redrawn before the
		// first row is checked again.
		Session.waitFor("the second message", () -> faces(row(list, "/ok")) == 1);
		TextView view = row(list, text);
		Spanned shown = (Spanned) view.getText();
		ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		// The shown text equals the sent text, so span offsets taken from it cut the sent string
		// at the code each image covers.
		assertEquals("/sm", text.substring(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])));
		assertEquals("/花", text.substring(shown.getSpanStart(spans[1]), shown.getSpanEnd(spans[1])));
		assertNotNull(spans[0].getDrawable());

		// long press, then copy: the clipboard holds the codes
		view.performLongClick();
		Session.idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof AlertDialog);
		ListView items = ((AlertDialog) menu).getListView();
		int copy = -1;
		// The copy entry is found by its label, not by a fixed position in the menu.
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (chat.getString(R.string.msg_copy).equals(items.getAdapter().getItem(i).toString()))
				copy = i;
		assertTrue(copy >= 0);
		items.performItemClick(null, copy, copy);
		Session.idle();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		lisi.close();
	}

	/** The shown chat text of the message with this text, or null. */
	private static TextView row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_chatcontent);
			if (tv != null && tv.isShown() && text.equals(tv.getText().toString()))
				return tv;
		}
		return null;
	}

	private static int faces(TextView tv) {
		// A missing row or unspanned text counts as no faces, so waitFor predicates can poll
		// before the row exists.
		if (tv == null || !(tv.getText() instanceof Spanned))
			return 0;
		Spanned s = (Spanned) tv.getText();
		return s.getSpans(0, s.length(), ImageSpan.class).length;
	}
}
