/*
 * Tests the me tab's settings screens by changing a choice in one screen and checking it where the
 * app reads it. The choices covered are the notification and vibrate switches, the speaker switch
 * for voice playback, message roaming with its period, the chat font size and the chat background.
 * Each test sets main from its login before calling open or chatWithLisi, which both read that
 * field. The chat-based checks open a conversation through the contact list, as a user would.
 */
package com.garleto.garleto.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garleto.garleto.Activity_Chat;
import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.PeerClient;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;
import com.garleto.garleto.chat.ChatVoicePlayClickListener;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_ui_contact_node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.Chat;

/** The me tab's setting screens: each choice is kept and read back where the app uses it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	private Session session;
	/**
	 * Assigned by each test's login. open and chatWithLisi dereference it, so they must not be
	 * called before it is set.
	 */
	private Activity_Main main;

	@Before
	public void setUp() throws Exception {
		session = new Session();
	}

	@After
	public void tearDown() {
		session.close();
	}

	/**
	 * Goes to the me tab, taps the given row, and returns the screen that tap started.
	 */
	private Activity open(int row) throws Exception {
		main.findViewById(R.id.re_profile).performClick();
		main.findViewById(row).performClick();
		return Session.next(main);
	}

	/** Opens the chat with lisi from the contacts, as the user does. */
	private Activity_Chat chatWithLisi() {
		main.findViewById(R.id.re_contact_list).performClick();
		ListView list = (ListView) main.findViewById(R.id.listview_contactlist);
		List<tag_ui_contact_node> rows = App.getInstance().g_runDeptList.m_contactList;
		// First taps the group row with flagid 1, then the user row with flagid 102. parent must
		// be true only on the id-1 pass, so a group and a user sharing an id are not confused.
		for (long id : new long[] { 1, 102 })
			for (int i = 0; i < rows.size(); i++)
				if (rows.get(i).flagid == id && rows.get(i).parent == (id == 1)) {
					list.performItemClick(null, i + list.getHeaderViewsCount(), i);
					Session.idle();
					break;
				}
		return (Activity_Chat) Session.next(main);
	}

	/** Taps row `index` of a choice list (font, background, sync period). */
	private static void choose(ListView list, int index) {
		// An unlaid ListView has no children, so the rows are laid out first and index then counts
		// the visible choice rows.
		shadowOf(list).populateItems();
		list.getChildAt(index).performClick();
		Session.idle();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void notifySwitchesAreKeptAndSilenceTheNewMessageAlerts() throws Exception {
		main = session.login("zhangsan", "123456");
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// The first 300 ms vibration proves that vibrating works. After the switch is turned off,
		// a 500 ms call must leave the last recorded length at 300.
		App.getInstance().PlayNewMessageVibrate(300);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());

		Activity notify = open(R.id.re_notify);
		notify.findViewById(R.id.rl_switch_vibrate).performClick();
		App.getInstance().PlayNewMessageVibrate(500);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());

		notify.findViewById(R.id.rl_switch_notification).performClick();
		// Turning notifications off hides the sound switch row.
		assertFalse(shown(notify, R.id.rl_switch_sound));
		notify.finish();
		// The reopened screen shows the saved state: notification and vibrate closed, sound still
		// open.
		Activity again = open(R.id.re_notify);
		assertTrue(shown(again, R.id.iv_switch_close_notification));
		assertTrue(shown(again, R.id.iv_switch_close_vibrate));
		assertTrue(shown(again, R.id.iv_switch_open_sound));
	}

	@Test
	public void speakerSwitchOffPlaysVoiceThroughTheEarpiece() throws Exception {
		main = session.login("zhangsan", "123456");
		Activity setting = open(R.id.re_setting);
		assertTrue(shown(setting, R.id.iv_switch_open_speaker));
		setting.findViewById(R.id.rl_switch_speaker).performClick();
		assertTrue(shown(setting, R.id.iv_switch_close_speaker));
		setting.finish();

		// a tap on a voice message in the chat
		Activity_Chat chat = chatWithLisi();
		File voice = new File(chat.getCacheDir(), "voice.spx");
		FileOutputStream out = new FileOutputStream(voice);
		// The file holds only zero bytes; the test checks where playback is routed, not what it
		// plays.
		out.write(new byte[28 * 10]);
		out.close();
		tag_db_message message = new tag_db_message();
		message.ObjFilename = voice.getPath();
		message.RecvID = 101;
		message.RowID = 1;
		ChatVoicePlayClickListener listener = new ChatVoicePlayClickListener();
		listener.InitVoicePlayer(message, new ImageView(chat), new ArrayAdapter<String>(chat, 0), chat);
		AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
		// The speaker is turned on first, so a false reading afterwards can only come from the tap
		// made while the switch is off.
		audio.setSpeakerphoneOn(true);
		listener.onClick(null);
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		// Stops the playback so that no player outlives the test.
		listener.stopPlayVoice(false);
	}

	@Test
	public void roamingSwitchAndPeriodAreUsedAtTheNextLogin() throws Exception {
		main = session.login("zhangsan", "123456");
		Activity sync = open(R.id.re_sync);
		ListView periods = (ListView) sync.findViewById(R.id.listview_sync);
		// The period list stays hidden until roaming is switched on.
		assertFalse(shown(sync, R.id.listview_sync));
		sync.findViewById(R.id.rl_switch_msgsync).performClick();
		assertTrue(shown(sync, R.id.listview_sync));
		choose(periods, 1);   // 30 days
		main.LogoutCompletely();
		Session.idle();
		while (shadowOf(main).getNextStartedActivity() != null)
			;   // the login screen the logout opened: the next login starts its own

		// meanwhile zhangsan wrote to lisi from another device, ten days ago
		PeerClient desk = PeerClient.login(session.server.port(), "zhangsan", "123456");
		// A second client on the same account sends a text to uid 102 while the app is logged out,
		// so the message exists only on the server.
		desk.sendText(0, 102, "Sent from my desk");
		Session.waitFor("the message on the server", new Callable<Boolean>() {
			public Boolean call() {
				return session.server.chat().messages().size() == 1;
			}
		});
		desk.close();
		for (Chat.Msg m : session.server.chat().messages())
			m.arrived -= 10 * 24 * 3600 * 1000L;

		session.login("zhangsan", "123456");
		Session.waitFor("the roamed message", new Callable<Boolean>() {
			public Boolean call() {
				// Polls the app's database for the roamed text until the login's sync has stored
				// it.
				for (tag_db_message m : App.getInstance().g_sqliteData.getSomeNormalMessages(0, 102, 10))
					if (m.MsgBuffer.equals("Sent from my desk"))
						return true;
				return false;
			}
		});
	}

	@Test
	public void chosenFontSizeIsUsedForTheChatText() throws Exception {
		main = session.login("zhangsan", "123456");
		Activity font = open(R.id.re_font);
		choose((ListView) font.findViewById(R.id.listview_font), 3);   // 22
		font.finish();

		Activity_Chat chat = chatWithLisi();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("Big enough?");
		chat.findViewById(R.id.btn_send).performClick();
		Session.idle();
		ListView bubbles = (ListView) chat.findViewById(R.id.listview_message_list);
		shadowOf(bubbles).populateItems();
		// The sent message is the newest bubble, so its text view is taken from the last laid-out
		// child.
		TextView text = (TextView) bubbles.getChildAt(bubbles.getChildCount() - 1).findViewById(R.id.tv_chatcontent);
		assertEquals("Big enough?", text.getText().toString());
		// Font sizes are in sp, so 22 sp is converted with the display metrics before being
		// compared with the pixel size, within 0.01.
		float px22 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, chat.getResources().getDisplayMetrics());
		assertEquals(px22, text.getTextSize(), 0.01f);
	}

	@Test
	public void chosenBackgroundIsShownBehindTheChat() throws Exception {
		main = session.login("zhangsan", "123456");
		Activity background = open(R.id.re_background);
		choose((ListView) background.findViewById(R.id.listview_background), 3);   // "背景 4"
		background.finish();

		Activity_Chat chat = chatWithLisi();
		ImageView behind = (ImageView) chat.findViewById(R.id.chat_background);
		// The background view must have been created from resource bk03, the drawable behind the
		// fourth choice.
		assertEquals(R.drawable.bk03, shadowOf(behind.getDrawable()).getCreatedFromResId());
	}
}
