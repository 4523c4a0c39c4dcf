package com.garleto.garleto.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.garleto.garleto.App;
import com.garleto.garleto.http.http_uploader_crash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Catches uncaught exceptions: writes a report (time, version, device, stack trace) to
 * /GarleTo/users/crash/, posts it to the crash upload URL, then hands the exception on to the
 * handler that was the default before init().
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** How long a crashing thread waits for the upload before the process goes down. */
	private static final long UPLOAD_WAIT_SECONDS = 5;
	private static CrashHandler instance = null;
	private Thread.UncaughtExceptionHandler m_defaultHandler = null;
	private Context m_context = null;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		m_context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init() must not make this handler its own successor.
		if (current != this) {
			m_defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String filename = saveCrashReport(thread, ex);
			if (filename != null) {
				uploadCrashReport(filename);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (m_defaultHandler != null) {
			m_defaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/** Returns the report's path, or null when it could not be written. */
	private String saveCrashReport(Thread thread, Throwable ex) {
		Date now = new Date();
		StringBuilder sb = new StringBuilder();
		sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)).append("\n");
		sb.append("version=").append(getVersionText()).append("\n");
		sb.append("device=").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
		sb.append("android=").append(Build.VERSION.RELEASE).append(" (sdk ").append(Build.VERSION.SDK_INT).append(")\n");
		sb.append("thread=").append(thread != null ? thread.getName() : "").append("\n\n");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		sb.append(sw.toString());

		File dir = new File(Environment.getExternalStorageDirectory() + "/GarleTo/users/crash/");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return file.getPath();
	}

	private String getVersionText() {
		try {
			PackageManager pm = m_context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(m_context.getPackageName(), 0);
			return info.versionName + " (" + info.versionCode + ")";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The upload runs on AsyncTask's pool; the crashing thread waits a bounded time for it, since
	 * the process ends right after.
	 */
	private void uploadCrashReport(String filename) {
		App app = App.getInstance();
		if (app == null || app.g_runPermission == null) {
			return;
		}
		http_uploader_crash uploader = new http_uploader_crash(app.g_runPermission.getCrashUploadURL(), filename);
		try {
			uploader.execute();
			uploader.get(UPLOAD_WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
