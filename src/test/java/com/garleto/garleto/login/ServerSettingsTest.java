/*
 * Tests the server settings screen opened from the login screen's server button. After two servers
 * are saved in turn, the last must be the stored config, read back through a new AppConfig. The
 * address field's drop-down, opened by a touch at its right edge, must list both servers in the
 * order they were saved. Login or register with no saved server must open the server screen with a
 * tip, and an empty address must be refused. withText finds a visible text view in the window by
 * string resource, and RegisterJobTest uses it too.
 */
package com.garleto.garleto.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.AppConfig;
import com.garleto.garleto.Launcher;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;
import com.garleto.garleto.control.EditSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {

	@Test
	public void serverButtonSavesServerAndOffersEachServerUsedBefore() throws Exception {
		Activity login = Launcher.start();
		saveServer(login, "10.0.0.7", "6801");
		saveServer(login, "127.0.0.1", "6802");

		// A fresh AppConfig is used so the check does not rest on the instance the App holds.
		AppConfig reloaded = new AppConfig();
		assertEquals("127.0.0.1", reloaded.loadAppConfig("config", "serverip"));
		assertEquals(6802, reloaded.GetServerPort());

		login.findViewById(R.id.btn_serveraddr).performClick();
		Activity server = Session.next(login);
		final EditSpinner ip = (EditSpinner) server.findViewById(R.id.et_serverip);
		assertEquals("127.0.0.1", ip.getText().toString());
		assertEquals("6802", ((EditText) server.findViewById(R.id.et_serverport)).getText().toString());

		// The touch lands one pixel inside the field's right edge, where the drop-down is expected
		// to open.
		tap(ip, ip.getWidth() - 1);
		Session.waitFor("the server drop-down", () -> popupList() != null);
		ListView list = popupList();
		// Two entries in saving order, so the older server comes first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("10.0.0.7", list.getAdapter().getItem(0));
		assertEquals("127.0.0.1", list.getAdapter().getItem(1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Choosing the first entry must put that address into the field.
		assertEquals("10.0.0.7", ip.getText().toString());
	}

	@Test
	public void loginOrRegisterWithoutServerOpensServerScreen() throws Exception {
		Activity login = Launcher.start();
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(Session.next(login) instanceof Activity_Server);
		assertEquals(login.getString(R.string.set_server_tips), ShadowToast.getTextOfLatestToast());

		// Clears the first toast so the second assertion cannot pass on the old one.
		ShadowToast.reset();
		withText(login, R.string.regNewAccount).performClick();
		assertTrue(Session.next(login) instanceof Activity_Server);
		assertEquals(login.getString(R.string.set_server_tips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyAddressIsRefused() throws Exception {
		Activity login = Launcher.start();
		login.findViewById(R.id.btn_serveraddr).performClick();
		Activity server = Session.next(login);
		((EditText) server.findViewById(R.id.et_serverport)).setText("6800");
		((EditText) server.findViewById(R.id.et_serverip)).setText("");
		assertFalse(server.findViewById(R.id.btn_test).isEnabled());

		withText(server, R.string.ConfirmServerBut).performClick();
		assertEquals(server.getString(R.string.set_server_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(server.isFinishing());
		// Refusal must also leave the screen open and store nothing, so the saved address is still
		// null.
		assertNull(App.getInstance().g_Config.loadAppConfig("config", "serverip"));
	}

	/** Opens the server screen from the login screen, types the server and taps OK. */
	private static void saveServer(Activity login, String ip, String port) {
		login.findViewById(R.id.btn_serveraddr).performClick();
		Activity server = Session.next(login);
		((EditText) server.findViewById(R.id.et_serverip)).setText(ip);
		((EditText) server.findViewById(R.id.et_serverport)).setText(port);
		withText(server, R.string.ConfirmServerBut).performClick();
		assertTrue(server.isFinishing());
	}

	private static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		// The down and up events share one down time and come 50 ms apart, making a short tap at x
		// on the view's vertical middle.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static ListView popupList() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Null means no popup is showing yet, which keeps the waitFor above polling.
		if (popup == null || !popup.isShowing())
			return null;
		return find(popup.getContentView(), ListView.class);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first: returns the first view of the type, the root itself included.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	static View withText(Activity activity, int text) {
		View view = withText(activity.getWindow().getDecorView(), activity.getString(text));
		assertNotNull(activity.getString(text), view);
		return view;
	}

	private static View withText(View view, String text) {
		// Only visible text views match, so a hidden view with the same text is skipped; children
		// are searched in order and the first match wins.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
