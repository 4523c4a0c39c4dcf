/*
 * Starts the app through the launcher under Robolectric and checks that its first screen is the
 * login screen. That screen must show the product name, the App's exact version text, both input
 * fields, and clickable login, server and register controls. shown looks a view up by id and
 * asserts it is present and visible. withText walks the view tree depth-first for a visible text
 * view with a given text. The register control is found that way, by its label and not by an id.
 */
package com.garleto.garleto.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.Launcher;
import com.garleto.garleto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_LoginTest {

	@Test
	public void launcherShowsLoginForm() throws Exception {
		Activity activity = Launcher.start();
		assertTrue(activity instanceof Activity_Login);

		assertTrue(shown(activity, R.id.tv_productname, TextView.class).getText().length() > 0);
		// The version label must equal the App's own full version text exactly, not merely be
		// non-empty.
		assertEquals(App.getInstance().getFullVersionText(), shown(activity, R.id.tv_full_version, TextView.class).getText().toString());
		shown(activity, R.id.et_username, EditText.class);
		shown(activity, R.id.et_password, EditText.class);
		assertTrue(shown(activity, R.id.btn_login, TextView.class).hasOnClickListeners());
		assertTrue(shown(activity, R.id.btn_serveraddr, TextView.class).hasOnClickListeners());
		View register = withText(activity.getWindow().getDecorView(), activity.getString(R.string.regNewAccount));
		assertNotNull("register button", register);
		assertTrue(register.hasOnClickListeners());
	}

	private static <T extends View> T shown(Activity activity, int id, Class<T> type) {
		View view = activity.findViewById(id);
		assertNotNull(activity.getResources().getResourceEntryName(id), view);
		// isShown is false when the view or any ancestor is not visible, so a view inside a hidden
		// container fails here, with its resource entry name as the message.
		assertTrue(activity.getResources().getResourceEntryName(id), view.isShown());
		return type.cast(view);
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
