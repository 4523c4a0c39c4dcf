/*
 * End-to-end Robolectric tests of the channel screen against a local server Session. Each test
 * logs in, waits until channel.ini has filled g_runChannelList, opens the channel list from the
 * top bar and checks its rows. setUp adds a Help channel with sort index 0 to the server store
 * before login, so it lists first even though it is stored last. tearDown closes the session. The
 * expected lists rely on the store's other channels: News, Mail and a hidden Admin.
 */
package com.garleto.garleto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ChannelJobTest {

	private Session session;

	@Before
	public void setUp() throws Exception {
		session = new Session();
		// one more channel, last in channel.ini but first by its sort index
		Store.Channel help = new Store.Channel();
		help.title = "Help";
		help.sortIndex = 0;
		help.url = "http://127.0.0.1/help";
		// Added before login, so it is part of the channel.ini the client downloads.
		session.server.store().channels.add(help);
	}

	@After
	public void tearDown() {
		session.close();
	}

	/** Logs in, waits for channel.ini, taps the top bar's channel button and returns the channel list. */
	private ListView openChannels() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		// The channel list arrives asynchronously, so the button is tapped only once polling sees
		// it filled.
		Session.waitFor("the channel list", new Callable<Boolean>() {
			public Boolean call() {
				return App.getInstance().g_runChannelList.m_channelList.size() > 0;
			}
		});
		main.findViewById(R.id.btn_main_leftbut).performClick();
		Activity channels = Session.next(main);
		ListView list = (ListView) channels.findViewById(R.id.listview_background);
		// Makes Robolectric create the list's row views, so titles and getChildAt can see the
		// rows.
		shadowOf(list).populateItems();
		return list;
	}

	private static List<String> titles(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			l.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_channel_name)).getText().toString());
		return l;
	}

	@Test
	public void channelButtonListsChannelsBySortIndexAndTapOpensThePage() throws Exception {
		ListView list = openChannels();
		assertEquals("[Help, News, Mail]", titles(list).toString());

		// After sorting, row 1 is News.
		list.getChildAt(1).performClick();
		Activity view = Session.next((Activity) list.getContext());
		assertEquals(Activity_ChannelView.class, view.getClass());
		assertEquals("News", ((Button) view.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://127.0.0.1/news", shadowOf((WebView) view.findViewById(R.id.ch_webview)).getLastLoadedUrl());
	}

	@Test
	public void hiddenChannelIsNotListed() throws Exception {
		ListView list = openChannels();
		// An adapter count of 3 shows that Admin is filtered out of the data, not merely off
		// screen.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(false, titles(list).contains("Admin"));
	}

	@Test
	public void outOpenChannelGoesToTheBrowserWithAccountAndPassword() throws Exception {
		ListView list = openChannels();
		// Row 2 is Mail. Instead of an in-app page, it opens a VIEW intent whose URL carries the
		// account and the MD5 of the password.
		list.getChildAt(2).performClick();
		Intent browser = shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/mail?user=zhangsan&pass=" + Store.md5("123456"), browser.getDataString());
	}
}
