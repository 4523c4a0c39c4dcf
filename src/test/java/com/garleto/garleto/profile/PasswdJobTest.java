/*
 * Tests the change-password screen reached from the me tab. Three input dialogs fill the old, new
 * and repeated password, and then confirm is tapped. A correct old password changes the MD5 stored
 * by the test server, shows pswd_msgbox4, closes the screen and works at the next login. A wrong
 * one shows pswd_msgbox6 and leaves the hash unchanged. Empty or differing new passwords are
 * refused with their own messages before anything reaches the server.
 */
package com.garleto.garleto.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class PasswdJobTest {

	private Session session;

	@Before
	public void setUp() throws Exception {
		session = new Session();
	}

	@After
	public void tearDown() {
		session.close();
	}

	private Activity_Passwd openPasswd() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		main.findViewById(R.id.re_profile).performClick();
		main.findViewById(R.id.re_passwd).performClick();
		return (Activity_Passwd) Session.next(main);
	}

	/** Fills the three rows through their input dialogs and taps confirm. */
	private static void change(Activity passwd, String old, String new1, String new2) {
		// rows and texts are parallel arrays. Each row's dialog is filled and saved in order, so
		// confirm is tapped only once all three values are set.
		int[] rows = { R.id.re_old_pswd, R.id.re_new_pswd_1, R.id.re_new_pswd_2 };
		String[] texts = { old, new1, new2 };
		for (int i = 0; i < rows.length; i++) {
			passwd.findViewById(rows[i]).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.et_wait_input)).setText(texts[i]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Session.idle();
		}
		passwd.findViewById(R.id.btn_confirm).performClick();
	}

	/**
	 * A server reply arrives asynchronously, so the latest toast is polled until it matches
	 * instead of being read once.
	 */
	private static void waitForToast(final String text) throws Exception {
		Session.waitFor("the message " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void newPasswordIsCheckedByTheServerAndWorksAtTheNextLogin() throws Exception {
		Activity_Passwd passwd = openPasswd();
		change(passwd, "123456", "new-pw7", "new-pw7");
		waitForToast(passwd.getString(R.string.pswd_msgbox4));
		assertTrue(passwd.isFinishing());
		// The server stores the MD5 of the password, so the stored value must equal the hash of
		// the new one.
		assertEquals(Store.md5("new-pw7"), session.server.store().users.get(101L).md5);

		Activity_Main main = App.getInstance().mainActivity;
		main.LogoutCompletely();
		Session.idle();
		while (shadowOf(main).getNextStartedActivity() != null)
			;   // the login screen the logout opened: the next login starts its own
		// The login succeeds with the new password only if the server accepts it, and seeing uid
		// 101 online proves that it did.
		session.login("zhangsan", "new-pw7");
		assertTrue(session.server.isOnline(101));
	}

	@Test
	public void wrongOldPasswordIsRefusedWithItsMessage() throws Exception {
		Activity_Passwd passwd = openPasswd();
		change(passwd, "654321", "new-pw7", "new-pw7");
		waitForToast(passwd.getString(R.string.pswd_msgbox6));
		assertFalse(passwd.isFinishing());
		assertEquals(Store.md5("123456"), session.server.store().users.get(101L).md5);
	}

	@Test
	public void emptyOrDifferingPasswordsAreRefusedBeforeSending() throws Exception {
		Activity_Passwd passwd = openPasswd();
		change(passwd, "123456", "", "");
		// Both refusals are read right after confirm without waiting, since they come from the
		// screen's own checks and not from the server.
		assertEquals(passwd.getString(R.string.pswd_msgbox1), ShadowToast.getTextOfLatestToast());
		change(passwd, "123456", "new-pw7", "new-pw8");
		assertEquals(passwd.getString(R.string.pswd_msgbox2), ShadowToast.getTextOfLatestToast());
		// The pause and idle give a request sent by mistake time to land. An open screen and an
		// unchanged hash then show that none was sent.
		Thread.sleep(500);
		Session.idle();
		assertFalse(passwd.isFinishing());
		assertEquals(Store.md5("123456"), session.server.store().users.get(101L).md5);
	}
}
