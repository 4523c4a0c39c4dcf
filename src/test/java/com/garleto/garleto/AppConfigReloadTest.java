/*
 * Robolectric tests of AppConfig. Values written through the app-wide instance must read back the
 * same from a new AppConfig that loads the files again. The first test covers de-duplication and
 * order of the server IP list, recent-conversation order across users and clubs, and user
 * settings. The second stores Java numbers through the ini files and reads them through the typed
 * getters. The user file depends on m_currentUserUID, so that field is set before InitIniFileUser.
 */
package com.garleto.garleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garleto.garleto.enumerate.enum_msg_type;
import com.garleto.garleto.struct.tag_recent_node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppConfigReloadTest {

	/**
	 * Ordinals used as the flagType of recent entries; recent() marks CLUB entries with "c".
	 */
	private static final int USER = enum_msg_type.MDT_Main_Normal.ordinal();
	private static final int CLUB = enum_msg_type.MDT_Main_Club.ordinal();

	@Test
	public void serverListRecentOrderAndUserSettingSurviveAReload() {
		App app = App.getInstance();
		AppConfig config = app.g_Config;
		config.saveAppConfig("iplist", "10.0.0.7", "1");
		config.saveAppConfig("iplist", "127.0.0.1", "1");
		// A repeated address is kept once, and first-added order holds, as the assert on
		// loadAllServerIPList shows.
		config.saveAppConfig("iplist", "10.0.0.7", "1");

		app.m_currentUserUID = 101;
		config.InitIniFileUser();
		app.g_runUserList.addUserNode(102, "lisi", "李四", "", 0, true);
		app.g_runUserList.addUserNode(103, "alice", "Alice Brown", "", 0, false);
		app.g_runClubList.addClubNode(5001, 101, 0, false, false, 0, "Project Phoenix", "", 0);
		config.addRecentUserToConfigFile(USER, 102);
		config.addRecentUserToConfigFile(CLUB, 5001);
		config.addRecentUserToConfigFile(USER, 103);
		config.addRecentUserToConfigFile(USER, 102);    // the latest conversation comes first
		config.saveUserConfig("config", "fontsize", "20");
		config.saveUserConfig("config", "notify", "0");

		// A fresh AppConfig reads the files that config wrote, so the asserts below check saved
		// state, not memory.
		AppConfig reloaded = new AppConfig();
		reloaded.InitIniFileUser();
		assertEquals(Arrays.asList("10.0.0.7", "127.0.0.1"), reloaded.loadAllServerIPList());
		// Adds were 102, 5001, 103, 102: the repeat moves 102 to the front without a second entry.
		assertEquals(Arrays.asList("u102", "u103", "c5001"), recent(reloaded));
		reloaded.ReadChatFontSize();
		assertEquals(20, reloaded.g_chatFontSize);
		assertEquals(false, reloaded.LoadUserBool("config", "notify"));
		// notifysound is never saved, so this checks that its default is true.
		assertTrue(reloaded.LoadUserBool("config", "notifysound"));
		assertEquals(config.GetPushClientID(), reloaded.GetPushClientID());
	}

	@Test
	public void valuesSetAsNumbersAreReadAsNumbers() {
		App app = App.getInstance();
		AppConfig config = app.g_Config;
		// set keeps these as Integer and Long objects, not strings, so the getters below must
		// still give the same ints.
		config.m_iniFileApp.set("config", "tcp", 7);
		config.m_iniFileApp.set("config", "serverport", 6900L);
		app.m_currentUserUID = 101;
		config.InitIniFileUser();
		config.m_iniFileUser.set("config", "fontsize", 20L);
		config.m_iniFileUser.set("config", "background", 3L);
		assertEquals(7, config.GetServerTcpValue());
		assertEquals(6900, config.GetServerPort());
		assertEquals(20, config.GetFontSize());
		assertEquals(3, config.LoadUserInt("config", "background"));
	}

	private static List<String> recent(AppConfig config) {
		List<String> ids = new ArrayList<String>();
		for (tag_recent_node node : config.getAllRecentuser())
			ids.add((node.flagType == CLUB ? "c" : "u") + node.flagID);
		return ids;
	}
}
