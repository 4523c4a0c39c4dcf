package com.garleto.garleto.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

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
	public void loginOpensMainScreenWithContacts() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		App app = App.getInstance();
		assertEquals(101, app.m_currentUserUID);
		assertEquals(5, app.g_runUserList.GetUserCount());
		assertTrue(session.server.isOnline(101));
	}
}
