/*
 * Checks the forced update path. With the server's minimum version set to 1.1.0, starting a login
 * must download the server's update file and then ask Android to install it. The test polls the
 * login progress activity for its next started intent. It compares that intent's action, data path
 * and package MIME type with the App's update file name, and the downloaded bytes with the
 * server's file. It also expects a full progress bar, the finish text, and user 101 not left
 * online.
 */
package com.garleto.garleto.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateJobTest {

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
	public void tooOldClientDownloadsTheNewPackageAndOffersToInstallIt() throws Exception {
		session.server.store().updateMinVersion = "1.1.0";
		final Activity logining = session.startLogin("zhangsan", "123456");
		final Intent[] install = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the Callable keeps it in a
		// one-element array for the assertions after the wait.
		Session.waitFor("the install request", new Callable<Boolean>() {
			public Boolean call() {
				install[0] = shadowOf(logining).getNextStartedActivity();
				return install[0] != null;
			}
		});

		File apk = new File(App.getInstance().getUpdateApkFilename());
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(apk.getPath(), install[0].getData().getPath());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(Files.readAllBytes(new File(session.server.store().updateFile).toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(100, ((ProgressBar) logining.findViewById(R.id.updating_pd)).getProgress());
		assertEquals(logining.getString(R.string.logining_finishapk), ((EditText) logining.findViewById(R.id.edt_loginresult)).getText().toString());
		assertFalse(session.server.isOnline(101));
	}
}
