/*
 * Walks from the contacts' club list to a club's info screen and on to a member's profile. The
 * first club opens a chat with flag id 5001; its settings button opens the club info, whose name
 * and second member are checked. Tapping that member must start the profile activity for uid
 * "102".
 */
package com.garleto.garleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClubInfoJobTest {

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
	public void memberTapInClubInfoOpensTheirProfile() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		main.findViewById(R.id.re_contact_list).performClick();
		main.findViewById(R.id.btn_club_listview).performClick();
		Session.idle();
		ExpandableListView clubs = (ExpandableListView) main.findViewById(R.id.listview_clublist);
		// the first club of the first group, Project Phoenix
		clubs.performItemClick(null, 1, 0);
		Activity_Chat chat = (Activity_Chat) Session.next(main);
		assertEquals(5001, chat.currentFlagID);

		chat.findViewById(R.id.imageview_setting_club).performClick();
		Activity_ClubInfo info = (Activity_ClubInfo) Session.next(chat);
		assertEquals("Project Phoenix", ((TextView) info.findViewById(R.id.tv_groupname)).getText().toString());
		GridView members = (GridView) info.findViewById(R.id.gridview);
		TextView second = (TextView) members.getAdapter().getView(1, null, members).findViewById(R.id.tv_temp_name);
		assertEquals("李四", second.getText().toString());

		// Position and id 1 pick the second member, shown above as 李四.
		members.performItemClick(null, 1, 1);
		// The profile is started through the application context, so it is read from App's shadow
		// rather than from the club info activity's.
		Intent profile = shadowOf(App.getInstance()).getNextStartedActivity();
		assertNotNull(profile);
		assertEquals(Activity_UserInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals("102", profile.getStringExtra("uid"));
	}
}
