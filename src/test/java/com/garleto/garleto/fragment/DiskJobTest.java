/*
 * Exercises the cloud-disk tab against the test server. Tests open the tab, pick a disk in the
 * spinner, and read list rows as text with a mark for folders and downloaded files. They tap or
 * long-press rows and wait for the file to land under the user's clouds folder on external
 * storage. Two tests drive the download code directly with a recording callback and wait for step
 * 0, which both treat as a failed end. waitForFile reads the folder of user 101, so it fits only
 * tests logged in as that user.
 */
package com.garleto.garleto.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garleto.garleto.Activity_Main;
import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.interf.Interface_TransferEvent;
import com.garleto.garleto.socket.fun_transferfile;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_transfer_object;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class DiskJobTest {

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
	public void eachDiskTypeListsItsTreeAndRefreshes() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		// The tab shows for this user; the last test checks the hidden case.
		assertEquals(View.VISIBLE, main.findViewById(R.id.re_cloudsdisk).getVisibility());
		ListView list = openDisk(main);
		// A folder row shows its child count, here 1, and "+" while closed.
		waitForRows(list, "Documents 1 +");                      // my disk, first in the spinner
		tap(list, "Documents");
		// Opening the folder turns its mark to "-" and lists the child. 27 B is the byte length of
		// "Plan for the first quarter.".
		waitForRows(list, "Documents 1 -", "plan.txt 27 B");

		Spinner type = (Spinner) main.findViewById(R.id.spn_disktype);
		type.setSelection(1);                                     // my department's disk (Head Office)
		waitForRows(list, "Head Office shared 1 +");
		type.setSelection(2);                                     // the shared disk
		// welcome.txt holds "Welcome to the share disk.", which is 26 bytes.
		waitForRows(list, "welcome.txt 26 B");

		// A file of disk type 2 shows in this list, the one spinner index 2 selects.
		addFile(6, 2, 102, "holidays.txt", "Holidays: the first week of May.");
		main.findViewById(R.id.btn_refreshdisk).performClick();
		// The new row appears only after the refresh button. "Holidays: the first week of May."
		// gives 32 B.
		waitForRows(list, "welcome.txt 26 B", "holidays.txt 32 B");
	}

	@Test
	public void searchFindsAFileByName() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		ListView list = openDisk(main);
		((Spinner) main.findViewById(R.id.spn_disktype)).setSelection(2);
		waitForRows(list, "welcome.txt 26 B");

		((SearchView) main.findViewById(R.id.svw_searchdisk)).setQuery("Welc", false);
		Session.idle();
		// A query turns on the search list.
		assertEquals(View.VISIBLE, main.searchList.getVisibility());
		// texts reads the found row's two TextViews in order: the name, then the size.
		assertEquals(Arrays.asList("welcome.txt", "26 B"), ClubJobTest.texts(main.searchList));

		// the found file is fetched to the phone with a tap
		main.searchList.performItemClick(main.searchList.getChildAt(0), 0, 0);
		waitForFile("share", "welcome.txt", "Welcome to the share disk.");
	}

	@Test
	public void aTappedFileIsDownloadedThenOpened() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		ListView list = openDisk(main);
		((Spinner) main.findViewById(R.id.spn_disktype)).setSelection(2);
		waitForRows(list, "welcome.txt 26 B");

		tap(list, "welcome.txt");
		File file = waitForFile("share", "welcome.txt", "Welcome to the share disk.");
		// Once downloaded, the row carries the downloaded mark.
		waitForRows(list, "welcome.txt 26 B (on the phone)");
		// The child index is the adapter position minus the first visible one.
		ProgressBar progress = (ProgressBar) list.getChildAt(position(list, "welcome.txt") - list.getFirstVisiblePosition())
				.findViewById(R.id.transfer_progress);
		// A finished download leaves its progress at 100.
		assertEquals(100, progress.getProgress());

		// Cleared, so the intent read below comes from the second tap.
		shadowOf(main).clearNextStartedActivities();
		// Tapping a file that is already on the phone opens it with a view intent on its local
		// path.
		tap(list, "welcome.txt");
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
	}

	@Test
	public void aLongPressDownloadsAFileInAFolder() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		ListView list = openDisk(main);
		waitForRows(list, "Documents 1 +");
		tap(list, "Documents");
		waitForRows(list, "Documents 1 -", "plan.txt 27 B");

		int position = position(list, "plan.txt");
		// The long-click listener is called directly with the view, position and id a real press
		// would pass.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		Session.idle();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();   // the row's context menu
		// A file's context menu holds one item, which downloads it to the phone.
		assertEquals(Arrays.asList("下载到手机"), ClubJobTest.texts(menu));
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		waitForFile("user", "plan.txt", "Plan for the first quarter.");
		// The folder stays open, and the file row gains the downloaded mark.
		waitForRows(list, "Documents 1 -", "plan.txt 27 B (on the phone)");
	}

	@Test
	public void aFileTheServerDoesNotHaveEndsAsAFailedDownload() throws Exception {
		session.login("zhangsan", "123456");
		List<Integer> events = new CopyOnWriteArrayList<Integer>();
		// The server holds no object for this hash. The recorder collects each step index the
		// transfer reports.
		App.getInstance().needDownloadObject(0, new File(Environment.getExternalStorageDirectory(), "GarleTo/gone.txt").getPath(), "0123456789abcdef",
				(short) enum_msg_file_type.MFT_Cloud_File.ordinal(), (short) 0, (short) 0, 0, 0, recorder(events));
		waitForEvent(events, 0);   // the server refused it (1501)
	}

	@Test
	public void aDownloadThatCannotConnectEndsAsFailedAfterItsRetries() throws Exception {
		// Binding port 0 takes a free port, and closing it leaves a port that refuses connections.
		ServerSocket gone = new ServerSocket(0);
		gone.close();   // nothing listens on its port
		tag_transfer_object obj = new tag_transfer_object();
		obj.FileType = (short) enum_msg_file_type.MFT_Cloud_File.ordinal();
		List<Integer> events = new CopyOnWriteArrayList<Integer>();
		// No message object is passed; the transfer object carries only the file type.
		new fun_transferfile("127.0.0.1", gone.getLocalPort(), obj, null, 0, 0, recorder(events));
		waitForEvent(events, 0);   // after its five retries
	}

	@Test
	public void theDiskTabIsHiddenWhenThePermissionTurnsTheDiskOff() throws Exception {
		Activity_Main main = session.login("bob", "bob1");
		// This user's permissions turn the disk off.
		assertEquals(View.GONE, main.findViewById(R.id.re_cloudsdisk).getVisibility());
	}

	private static Interface_TransferEvent recorder(final List<Integer> events) {
		// Each callback adds its step index. The CopyOnWriteArrayList lets these adds and the
		// polling reads run without a lock.
		return new Interface_TransferEvent() {
			public void Interface_TransferEvent(tag_transfer_object to, tag_db_message nmsg, int stepIndex) {
				events.add(stepIndex);
			}
		};
	}

	private static void waitForEvent(final List<Integer> events, final int event) throws Exception {
		Session.waitFor("the transfer event " + event, new Callable<Boolean>() {
			public Boolean call() {
				return events.contains(event);
			}
		});
	}

	/** A new file on a disk of the server (not pushed: the client lists again when asked). */
	private void addFile(long id, int diskType, long owner, String name, String text) {
		// The content is put in the store first, so the new node can point at its hash. The
		// uploader is set to the owner.
		Store store = session.server.store();
		// The store's lock is held while the object and the node are added.
		synchronized (store) {
			Store.DiskNode n = new Store.DiskNode();
			n.id = id;
			n.diskType = diskType;
			n.owner = owner;
			n.name = name;
			n.uploader = owner;
			n.date = "2026-02-01 09:00:00";
			n.hash = store.putObject(null, text.getBytes(StandardCharsets.UTF_8), name, owner).hash;
			store.disk.add(n);
		}
	}

	/** Waits for the file in the user's clouds folder and checks its content. */
	private static File waitForFile(String disk, String name, String text) throws Exception {
		// The path is built from user 101, the disk folder ("share" or "user") and the file name.
		final File file = new File(Environment.getExternalStorageDirectory(), "GarleTo/users/101/clouds/" + disk + "/" + name);
		Session.waitFor(file.getPath(), new Callable<Boolean>() {
			public Boolean call() {
				return file.exists();
			}
		});
		// Once the file exists, its content is compared as UTF-8 text.
		assertEquals(text, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		return file;
	}

	private static ListView openDisk(Activity_Main main) {
		// After the tab click, the list shows the disk that comes first in the spinner.
		main.findViewById(R.id.re_cloudsdisk).performClick();
		Session.idle();
		return (ListView) main.findViewById(R.id.listview_disklist);
	}

	/**
	 * Each shown row of the disk list: name, detail (child count or size), and the mark before the
	 * name: "+" a folder that opens, "-" one that closes, "(on the phone)" a downloaded file.
	 */
	static List<String> rows(ListView list) {
		Session.idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.disk_name);
			if (name == null)
				continue;   // the search header
			TextView detail = (TextView) row.findViewById(R.id.disk_detail);
			View mark = row.findViewById(R.id.disk_node_icon);
			String shown = name.getText() + " " + detail.getText();
			// The mark is added only for a visible icon, so a file not yet downloaded reads as
			// just its name and detail.
			if (mark.getVisibility() == View.VISIBLE)
				shown += mark(mark);
			rows.add(shown);
		}
		return rows;
	}

	private static String mark(View icon) {
		// Robolectric records which drawable resource the background was made from. That id picks
		// the mark, and any other id gives none.
		int drawable = shadowOf(icon.getBackground()).getCreatedFromResId();
		if (drawable == R.drawable.tree_sub)
			return " -";
		if (drawable == R.drawable.tree_plus)
			return " +";
		if (drawable == R.drawable.disk_exist)
			return " (on the phone)";
		return "";
	}

	/**
	 * Works like the club list's waitForRows but reads disk rows. On timeout it reports both
	 * lists, and the original error is rethrown if they match by then.
	 */
	static void waitForRows(final ListView list, String... expected) throws Exception {
		final List<String> want = Arrays.asList(expected);
		try {
			Session.waitFor("the rows " + want, new Callable<Boolean>() {
				public Boolean call() {
					return rows(list).equals(want);
				}
			});
		} catch (AssertionError e) {
			assertEquals(want, rows(list));
			throw e;
		}
	}

	private static int position(ListView list, String name) {
		// Looks only at shown rows and needs an exact name. The result is an adapter position: the
		// first visible position plus the child index.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.disk_name);
			if (text != null && text.getText().toString().equals(name))
				return list.getFirstVisiblePosition() + i;
		}
		throw new AssertionError("no row " + name + " in " + rows(list));
	}

	private static void tap(ListView list, String name) {
		int position = position(list, name);
		// Idles after the click so the list has responded before the caller reads it.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		Session.idle();
	}
}
