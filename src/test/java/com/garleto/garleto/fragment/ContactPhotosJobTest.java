/*
 * Checks how the contact list fetches and shows user photos. A test stores a PNG on the server as
 * a user's photo, logs in a second client so that user is online, and expands departments in the
 * contact list. It then waits until the photo file on the phone has the same bytes and the photo
 * cache holds a drawable for it. An online user's row shows the cache entry under the plain id; an
 * offline user's row shows the entry under the id plus "gray". A PeerClient made by a test is
 * closed in tearDown before the session.
 */
package com.garleto.garleto.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.PeerClient;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;
import com.garleto.garleto.struct.tag_ui_contact_node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ContactPhotosJobTest {

	private Session session;
	/**
	 * Set only by tests that log in a second user. It stays null otherwise, which tearDown checks.
	 */
	private PeerClient peer;

	@Before
	public void setUp() throws Exception {
		session = new Session();
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null)
			peer.close();
		session.close();
	}

	/** A small PNG of one colour. */
	private static byte[] png(int rgb) throws Exception {
		// 48 by 48, every pixel one colour, so two colours give two different byte arrays to
		// compare.
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** Stores a picture on the server as the user's photo. */
	private byte[] givePhoto(long uid, int rgb) throws Exception {
		byte[] png = png(rgb);
		Store store = session.server.store();
		// The hash that putObject returns becomes the user's photoCrc, so the client sees a photo
		// to fetch. The PNG bytes are returned for the later comparison.
		store.users.get(uid).photoCrc = store.putObject(null, png, uid + "m.png", uid).hash;
		return png;
	}

	private static void waitForFile(final File file, final byte[] content) throws Exception {
		Session.waitFor(file.getName(), new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Waits for the exact content, not just the file, so an old photo left at the path
				// does not pass.
				return file.exists() && Arrays.equals(content, Files.readAllBytes(file.toPath()));
			}
		});
	}

	/** Taps the contact row of this department (dept true) or user, as the user does. */
	static void tap(ListView list, boolean dept, long id) {
		// The adapter rows come from the app's contact list, so index i there becomes the item
		// position once the list's headers are added.
		List<tag_ui_contact_node> rows = App.getInstance().g_runDeptList.m_contactList;
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).parent == dept && rows.get(i).flagid == id) {
				// No child view is passed; the click relies on position and id only.
				list.performItemClick(null, i + list.getHeaderViewsCount(), i);
				Session.idle();
				return;
			}
		throw new AssertionError("no contact row " + id);
	}

	private static ImageView avatarOf(ListView list, String name) {
		// Robolectric builds the rows first, since the list gets no layout pass otherwise.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.user_name);
			if (text != null && text.getText().toString().equals(name))
				return (ImageView) row.findViewById(R.id.user_avatar);
		}
		throw new AssertionError("no row for " + name);
	}

	@Test
	public void expandingDepartmentsFetchesChangedPhotosAndOfflineUsersShowGrey() throws Exception {
		byte[] lisiPhoto = givePhoto(102, 0x3366cc);
		byte[] alicePhoto = givePhoto(103, 0xcc3333);
		peer = PeerClient.login(session.server.port(), "lisi", "123456");
		Activity_Main main = session.login("zhangsan", "123456");
		main.findViewById(R.id.re_contact_list).performClick();
		ListView list = (ListView) main.findViewById(R.id.listview_contactlist);

		// Ids 1 and 2 are departments, and opening the second brings in user 103.
		tap(list, true, 1);   // Head Office: zhangsan and lisi
		tap(list, true, 2);   // Sales: lisi and alice
		final File lisiFile = new File(App.getInstance().getUserPhotoFilename(102));
		final File aliceFile = new File(App.getInstance().getUserPhotoFilename(103));
		Session.waitFor("the photos of lisi and alice", new Callable<Boolean>() {
			public Boolean call() {
				// The "103gray" key shows that the offline user's grey drawable has been made.
				return lisiFile.exists() && aliceFile.exists() && App.getInstance().g_photoCache.photoCache.containsKey("103gray");
			}
		});
		assertArrayEquals(lisiPhoto, Files.readAllBytes(lisiFile.toPath()));
		assertArrayEquals(alicePhoto, Files.readAllBytes(aliceFile.toPath()));

		main.RefreshContactUIList();
		Session.idle();
		// lisi is online: his photo; alice is offline: hers in grey
		assertNotNull(avatarOf(list, "李四").getDrawable());
		// assertSame checks that the row shows the cached drawable object itself, not just an
		// equal one.
		assertSame(App.getInstance().g_photoCache.photoCache.get("102").get(), avatarOf(list, "李四").getDrawable());
		assertSame(App.getInstance().g_photoCache.photoCache.get("103gray").get(), avatarOf(list, "Alice Brown").getDrawable());
	}

	@Test
	public void aPhotoAnotherUserChangesIsFetchedAgainAndShown() throws Exception {
		byte[] old = givePhoto(102, 0x3366cc);
		peer = PeerClient.login(session.server.port(), "lisi", "123456");
		Activity_Main main = session.login("zhangsan", "123456");
		main.findViewById(R.id.re_contact_list).performClick();
		ListView list = (ListView) main.findViewById(R.id.listview_contactlist);
		tap(list, true, 1);
		File photo = new File(App.getInstance().getUserPhotoFilename(102));
		// The first photo must be on the phone before the upload, so the later wait sees a real
		// change.
		waitForFile(photo, old);

		// lisi uploads a new photo (type 14): the app drops the old one (25) and fetches it (32)
		byte[] fresh = png(0x33cc66);
		peer.upload(session.server.port(), 14, 0, 0, 3, "lisi-photo-2", "photo.png", fresh);
		// The same path must now hold the new bytes.
		waitForFile(photo, fresh);
		Session.waitFor("the new photo in the list", new Callable<Boolean>() {
			public Boolean call() {
				return App.getInstance().g_photoCache.photoCache.containsKey("102");
			}
		});
		// Redraws the list so its rows pick up the new cache entry.
		main.RefreshContactUIList();
		Session.idle();
		assertSame(App.getInstance().g_photoCache.photoCache.get("102").get(), avatarOf(list, "李四").getDrawable());
	}
}
