package com.garleto.garleto;

import static org.junit.Assert.assertEquals;

import com.garleto.garleto.struct.tag_user_data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

	@Test
	public void chineseNameIsFoundByPinyinAndByInitials() {
		App app = App.getInstance();
		// the users as the department blob adds them; the accounts do not hold the pinyin
		app.g_runUserList.addUserNode(101, "u101", "张三", "", 0, true);
		app.g_runUserList.addUserNode(104, "u104", "Bob Smith", "", 0, true);
		app.g_runUserList.addUserNode(105, "u105", "王芳", "", 0, false);
		for (long uid : new long[] { 101, 104, 105 })
			app.g_runUserList.FindUserNode(uid).AddDeptID(1);

		assertEquals("[王芳]", search("wangfang"));
		assertEquals("[张三]", search("zhang"));
		assertEquals("[王芳]", search("wf"));
		assertEquals("[张三]", search("ZS"));
	}

	/** As the main screen searches: the typed text in lower case. */
	private static String search(String text) {
		List<tag_user_data> found = new ArrayList<tag_user_data>();
		App.getInstance().g_runUserList.SearchUsers(text.toLowerCase(), found);
		List<String> names = new ArrayList<String>();
		for (tag_user_data user : found)
			names.add(user.name);
		return names.toString();
	}
}
