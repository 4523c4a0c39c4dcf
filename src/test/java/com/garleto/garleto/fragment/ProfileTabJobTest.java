/*
 * Logs in, opens the profile tab and checks its header: the name with the login in brackets, the
 * department, and the default avatar drawable. It then taps each row in turn and checks the screen
 * that row starts. rows and screens are parallel arrays, so row i must open screens[i], and both
 * must stay the same length.
 */
package com.garleto.garleto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;
import com.garleto.garleto.profile.Activity_About;
import com.garleto.garleto.profile.Activity_Background;
import com.garleto.garleto.profile.Activity_Font;
import com.garleto.garleto.profile.Activity_MyInfo;
import com.garleto.garleto.profile.Activity_Notify;
import com.garleto.garleto.profile.Activity_Passwd;
import com.garleto.garleto.profile.Activity_Setting;
import com.garleto.garleto.profile.Activity_Sync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabJobTest {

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
	public void meTabShowsMeAndOpensEachScreenFromItsRow() throws Exception {
		Activity_Main main = session.login("lisi", "123456");
		main.findViewById(R.id.re_profile).performClick();
		Session.idle();
		assertTrue(main.profileFragment.isVisible());
		assertEquals("李四 ( lisi )", ((TextView) main.findViewById(R.id.re_myinfo).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Sales", ((TextView) main.findViewById(R.id.tv_dept)).getText().toString());
		ImageView avatar = (ImageView) main.findViewById(R.id.iv_profile_avatar);
		// The avatar is checked by the drawable resource it was made from.
		assertEquals(R.drawable.avatar_male, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		int[] rows = { R.id.re_myinfo, R.id.re_notify, R.id.re_setting, R.id.re_sync, R.id.re_font, R.id.re_background,
				R.id.re_passwd, R.id.re_about };
		Class<?>[] screens = { Activity_MyInfo.class, Activity_Notify.class, Activity_Setting.class, Activity_Sync.class,
				Activity_Font.class, Activity_Background.class, Activity_Passwd.class, Activity_About.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// Session.next gives the activity that the click started.
			Activity screen = Session.next(main);
			assertEquals(screens[i], screen.getClass());
			// Finished, so the next row is tapped from the main screen.
			screen.finish();
		}
	}
}
