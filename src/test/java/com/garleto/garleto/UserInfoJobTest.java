/*
 * Walks a user's route to a contact's details screen: a contacts-tab row, then the chat screen,
 * then its settings icon. The test waits for the details the server sends and checks the copy
 * cached with the server's extension version. It also checks that the mobile, mail and website
 * rows start call, mail and browser intents, and that the avatar opens the downloaded photo full
 * size. tap maps a contact id to its list position, text reads a TextView, and tapped clicks a
 * view and returns the activity intent that click started.
 */
package com.garleto.garleto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garleto.garleto.chat.ChatShowBigImage;
import com.garleto.garleto.struct.tag_db_exte;
import com.garleto.garleto.struct.tag_ui_contact_node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class UserInfoJobTest {

	private Session session;

	@Before
	public void setUp() throws Exception {
		session = new Session();
	}

	@After
	public void tearDown() {
		session.close();
	}

	/** Taps the contact row of this department (dept true) or user, as the user does. */
	private static void tap(ListView list, boolean dept, long id) {
		// Row i of m_contactList sits at list position i plus the header count; with one header,
		// row 0 is clicked at position 1.
		List<tag_ui_contact_node> rows = App.getInstance().g_runDeptList.m_contactList;
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).parent == dept && rows.get(i).flagid == id) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), i);
				Session.idle();
				return;
			}
		// Reaching here means the row was absent, for example because its department's users are
		// not in the list.
		throw new AssertionError("no contact row " + id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent tapped(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void chatTitleOpensTheUserDetailsFromTheServerWhoseRowsCallMailAndBrowse() throws Exception {
		Store store = session.server.store();
		// A three-byte object is put in the server's store before login, and its hash becomes user
		// 102's photo value, so there is a photo to fetch.
		store.users.get(102L).photoCrc = store.putObject(null, new byte[] { 1, 2, 3 }, "102m.png", 102).hash;
		Activity_Main main = session.login("zhangsan", "123456");
		main.findViewById(R.id.re_contact_list).performClick();
		ListView list = (ListView) main.findViewById(R.id.listview_contactlist);
		tap(list, true, 1);
		tap(list, false, 102);
		Activity chat = Session.next(main);
		chat.findViewById(R.id.imageview_setting).performClick();
		final Activity info = Session.next(chat);
		assertEquals(Activity_UserInfo.class, info.getClass());

		// The details arrive from the server after the screen opens, so the mail field is polled
		// until it is filled.
		Session.waitFor("the details (19)", new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.tv_usermail).equals("lisi@example.com");
			}
		});
		assertEquals("李四", text(info, R.id.tv_name));
		assertEquals("lisi", text(info, R.id.tv_useraccount));
		assertEquals("On the road", text(info, R.id.tv_user_show_text));
		assertEquals("010-5550102", text(info, R.id.tv_usertel));
		assertEquals("Sales lead", text(info, R.id.tv_userjob));
		assertEquals("http://lisi.example/", text(info, R.id.tv_userwebsite));
		// kept with the server's version, so the next visit shows them at once
		tag_db_exte cached = App.getInstance().g_sqliteExte.get_user_exte(102);
		assertEquals("13800000102", cached.mobile);
		assertEquals(store.users.get(102L).extVersion, cached.extver);

		// Each row tap starts an implicit intent whose data is the shown value with its scheme:
		// tel:, mailto: or the site's address.
		Intent call = tapped(info, R.id.tv_usermobile);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000102", call.getDataString());
		Intent mail = tapped(info, R.id.tv_usermail);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:lisi@example.com", mail.getDataString());
		Intent web = tapped(info, R.id.tv_userwebsite);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://lisi.example/", web.getDataString());

		// The photo is downloaded to the path App gives for uid 102, and the test waits until the
		// file exists.
		final File photo = new File(App.getInstance().getUserPhotoFilename(102));
		Session.waitFor("lisi's photo", new Callable<Boolean>() {
			public Boolean call() {
				return photo.exists();
			}
		});
		Intent big = tapped(info, R.id.iv_avatar);
		assertEquals(ChatShowBigImage.class.getName(), big.getComponent().getClassName());
		// The full-size viewer is given the downloaded file's path in the filename extra.
		assertEquals(photo.getPath(), big.getStringExtra("filename"));
	}
}
