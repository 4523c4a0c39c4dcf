/*
 * Tests the "my info" screen against the test server while a second client is online. The avatar
 * goes from the gallery through the crop and upload, and is then pushed to and downloaded by the
 * other client. Name and signature edits are sent only when the screen is left. An account whose
 * permission forbids renaming gets a toast instead of a dialog. A rename sent by another user
 * updates the app's user node and its contact-list row. The PeerClient field is set by openMyInfo
 * or by the test itself, and it is closed in tearDown.
 */
package com.garleto.garleto.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.PeerClient;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;
import com.garleto.garleto.cropimage.CropImage;
import com.garleto.garleto.protocol.ptl_imp_query_user_photo_batch;
import com.garleto.garleto.protocol.ptl_imp_update_photo;
import com.garleto.garleto.protocol.ptl_imp_update_show;
import com.garleto.garleto.struct.tag_ui_contact_node;
import com.garleto.garleto.struct.tag_user_data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class MyInfoJobTest {

	private Session session;
	/**
	 * Stays null in a test that never logs a peer in, which is why tearDown checks it before
	 * closing.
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

	/** Logs in, lets a second user (lisi) come online and opens "my info" from the me tab. */
	private Activity_MyInfo openMyInfo(String account) throws Exception {
		Activity_Main main = session.login(account, "123456");
		// The peer is logged in before any edit, so it is online when the server sends out the
		// frames that the edits cause.
		peer = PeerClient.login(session.server.port(), "lisi", "123456");
		main.findViewById(R.id.re_profile).performClick();
		main.findViewById(R.id.re_myinfo).performClick();
		return (Activity_MyInfo) Session.next(main);
	}

	@Test
	public void avatarFromGalleryIsCroppedUploadedAndFetchedByOthers() throws Exception {
		final Activity_MyInfo myInfo = openMyInfo("zhangsan");
		File picture = new File(myInfo.getCacheDir(), "gallery.png");
		// The picture is 200 by 100 and so not square; the width-equals-height check at the end
		// proves that the crop changed its shape.
		Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// the sheet offers camera and gallery; the gallery answers with the picked picture
		myInfo.findViewById(R.id.re_avatar).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals("拍照", ((TextView) sheet.findViewById(R.id.tv_content1)).getText().toString());
		assertEquals("相册", ((TextView) sheet.findViewById(R.id.tv_content2)).getText().toString());
		// The second row is the gallery entry. Its tap must start a chooser for a result, which
		// the test answers with the file URI as if that picture had been picked.
		sheet.findViewById(R.id.ll_content2).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(myInfo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		shadowOf(myInfo).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// the picture is cropped to a square and saved
		ShadowActivity.IntentForResult crop = shadowOf(myInfo).getNextStartedActivityForResult();
		final CropImage cropper = (CropImage) Session.start(crop.intent);
		cropper.findViewById(R.id.save).performClick();
		Session.waitFor("the crop", new Callable<Boolean>() {
			public Boolean call() {
				return cropper.isFinishing();
			}
		});
		// Hands the cropper's own result code and intent back to the screen; this is what leads to
		// the upload.
		shadowOf(myInfo).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		// User 101 in the server store is the logged-in account, and its photoCrc stays empty
		// until the upload lands.
		final Store.User me = session.server.store().users.get(101L);
		Session.waitFor("the uploaded photo, also as my own", new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions must hold: the server has stored the photo, and the app has also
				// written it under its own photo filename for uid 101.
				return !me.photoCrc.isEmpty() && new File(App.getInstance().getUserPhotoFilename(101)).exists();
			}
		});
		byte[] cropped = Files.readAllBytes(new File(crop.intent.getStringExtra("image-path")).toPath());
		// The server's photoCrc must equal the app's hash of the cropped file, which ties the
		// stored photo to exactly those bytes.
		assertEquals(App.getInstance().CppLayout.calcFileHash(crop.intent.getStringExtra("image-path")), me.photoCrc);

		// the others drop the old photo (25) and are told to fetch the new one (32), which they get
		Session.waitFor("25 and 32 at lisi", new Callable<Boolean>() {
			public Boolean call() {
				return peer.received(25).size() == 1 && peer.received(32).size() == 1;
			}
		});
		// Frame 25 must name user 101 with result type 1. Frame 32 must ask for one user, whose
		// uid is the first UInt32 read after unpack.
		byte[] f = peer.received(25).get(0);
		ptl_imp_update_photo changed = new ptl_imp_update_photo(f, f.length);
		changed.unpack();
		assertEquals(101, changed.iUserUID);
		assertEquals(1, changed.iResultType);
		f = peer.received(32).get(0);
		ptl_imp_query_user_photo_batch fetch = new ptl_imp_query_user_photo_batch(f, f.length);
		fetch.unpack();
		assertEquals(1, fetch.iUserCount);
		assertEquals(101, fetch.ptl_unpack.GetUInt32());
		// The peer's download of uid 101's photo must return the cropped file byte for byte.
		assertArrayEquals(cropped, PeerClient.download(session.server.port(), 101, 14, "101m"));

		Bitmap square = BitmapFactory.decodeByteArray(cropped, 0, cropped.length);
		assertEquals(square.getWidth(), square.getHeight());
	}

	/** Types text into the input dialog a row opens and saves it. */
	private static void edit(Activity activity, int row, String text) {
		activity.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_wait_input)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.idle();
	}

	@Test
	public void nameAndSignatureAreSentOnLeavingAndReachTheOthers() throws Exception {
		Activity_MyInfo myInfo = openMyInfo("zhangsan");
		edit(myInfo, R.id.re_name, "张三丰");
		edit(myInfo, R.id.re_show, "Out of office");
		// No frame 15 has arrived yet, because edits are held on the screen until it is left.
		assertTrue(peer.received(15).isEmpty());

		((ViewGroup) myInfo.findViewById(R.id.top_bar)).getChildAt(0).performClick();
		assertTrue(myInfo.isFinishing());
		Session.waitFor("15 at lisi", new Callable<Boolean>() {
			public Boolean call() {
				return peer.received(15).size() == 1;
			}
		});
		byte[] f = peer.received(15).get(0);
		ptl_imp_update_show show = new ptl_imp_update_show(f, f.length);
		show.unpack();
		// The frame carries uid 101 and both new texts, and the server store holds them too, so
		// the change was both saved and forwarded.
		assertEquals(101, show.iUserID);
		assertEquals("张三丰", show.szName);
		assertEquals("Out of office", show.szShow);
		Store.User me = session.server.store().users.get(101L);
		assertEquals("张三丰", me.name);
		assertEquals("Out of office", me.show);
	}

	@Test
	public void nameEditIsRefusedWithTheWarningWhenThePermissionForbidsIt() throws Exception {
		// This account's permission forbids renaming, so the row tap must open no dialog and show
		// the pur_noeditname toast instead.
		Activity_MyInfo myInfo = openMyInfo("wangfang");
		myInfo.findViewById(R.id.re_name).performClick();
		Session.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(myInfo.getString(R.string.pur_noeditname), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherUsersNewNameAndSignatureShowInTheContactList() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		peer = PeerClient.login(session.server.port(), "lisi", "123456");
		// The peer builds frame 15 itself, as if user 102 had changed name and signature, and
		// sends it through the server to the app.
		ptl_imp_update_show show = new ptl_imp_update_show(15, 1024);
		show.iUserID = 102;
		show.szName = "李小四";
		show.szShow = "Back home";
		show.pack();
		peer.send(show.GetBuffer(), show.GetPosition());

		// The app's node for uid 102 is updated in place, so polling its fields shows when the
		// frame has been applied.
		final tag_user_data lisi = App.getInstance().g_runUserList.FindUserNode(102);
		Session.waitFor("the new name and signature", new Callable<Boolean>() {
			public Boolean call() {
				return lisi.name.equals("李小四") && "Back home".equals(lisi.show);
			}
		});
		main.findViewById(R.id.re_contact_list).performClick();
		ListView list = (ListView) main.findViewById(R.id.listview_contactlist);
		List<tag_ui_contact_node> rows = App.getInstance().g_runDeptList.m_contactList;
		// The contact rows are grouped: the group row with flagid 1 must be tapped to show its
		// users. Header views shift list positions, so they are added to the row index.
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).parent && rows.get(i).flagid == 1) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), i);   // Head Office
				break;
			}
		Session.idle();
		// populateItems lays out the adapter rows so that getChildAt can reach them.
		shadowOf(list).populateItems();
		boolean shown = false;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.user_name);
			TextView sign = (TextView) list.getChildAt(i).findViewById(R.id.user_show);
			// Rows without a user_name view are skipped by the null check, so a group row cannot
			// throw here.
			shown |= name != null && name.getText().toString().equals("李小四") && sign.getText().toString().equals("Back home");
		}
		assertTrue(shown);
	}
}
