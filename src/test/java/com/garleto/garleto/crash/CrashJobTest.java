/*
 * Two crash-reporting tests. In the first, an uncaught exception on a worker thread goes to the
 * handler installed by SetupCrashCaught; that handler writes one report file under
 * GarleTo/users/crash in external storage and passes the same throwable to the handler that was
 * the default before it. The test installs a recording handler in that role and restores the
 * original default in finally. In the second, http_uploader_crash posts an existing report to a
 * local HttpServer, which stores the request body and answers OK; the test waits for that answer
 * in resultString and then searches the body for the file name and the report text.
 */
package com.garleto.garleto.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garleto.garleto.App;
import com.garleto.garleto.Session;
import com.garleto.garleto.http.http_uploader_crash;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CrashJobTest {

	@Test
	public void uncaughtExceptionIsWrittenToACrashReportAndHandedOn() throws Exception {
		// The default handler is saved so the finally block can put it back for later tests in the
		// same JVM.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		try {
			// the platform's handler, which ends the process on Android, is the one CrashHandler hands on to
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread t, Throwable e) {
					handedOn[0] = e;
				}
			});
			App.getInstance().SetupCrashCaught();
			final RuntimeException boom = new IllegalStateException("boom in a worker");
			Thread worker = new Thread(new Runnable() {
				public void run() {
					throw boom;
				}
			}, "worker-7");
			worker.start();
			// join is limited to 20 s; if the worker has not finished by then, handedOn is still
			// null and assertSame fails.
			worker.join(20000);

			// assertSame requires the very same exception object, not an equal copy.
			assertSame(boom, handedOn[0]);
			File[] reports = new File(Environment.getExternalStorageDirectory() + "/GarleTo/users/crash").listFiles();
			assertEquals(1, reports.length);
			String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
			// The report must name the crashing thread and carry the exception's class and
			// message.
			assertTrue(report, report.contains("thread=worker-7"));
			assertTrue(report, report.contains("java.lang.IllegalStateException: boom in a worker"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void crashReportIsPostedToTheReceiver() throws Exception {
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Port 0 lets the system choose a free loopback port, which is then used in the upload
		// address.
		HttpServer receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		receiver.createContext("/bugandroid.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				byte[] buf = new byte[4096];
				// The whole request body is read before the reply is sent, so received holds the
				// full post once OK has been returned.
				for (int n; (n = in.read(buf)) != -1; )
					received.write(buf, 0, n);
				byte[] ok = "OK".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, ok.length);
				OutputStream out = ex.getResponseBody();
				out.write(ok);
				out.close();
			}
		});
		receiver.start();
		try {
			// The report is written in the crash directory with a fixed name that the multipart
			// body must repeat.
			File report = new File(Environment.getExternalStorageDirectory() + "/GarleTo/users/crash/crash-20261217-081500.log");
			report.getParentFile().mkdirs();
			Files.write(report.toPath(), "thread=main\n\njava.lang.NullPointerException: at a place".getBytes(StandardCharsets.UTF_8));
			final http_uploader_crash post = new http_uploader_crash("http://127.0.0.1:" + receiver.getAddress().getPort() + "/bugandroid.php", report.getPath());
			post.execute();
			// waitFor polls resultString for up to 30 s and idles the main looper between checks.
			Session.waitFor("the receiver's answer", new Callable<Boolean>() {
				public Boolean call() {
					return post.resultString.equals("OK");
				}
			});
			String body = received.toString("UTF-8");
			// The body must contain the filename part header and the report's text, so the file
			// was sent by name with its content.
			assertTrue(body, body.contains("filename=\"crash-20261217-081500.log\""));
			assertTrue(body, body.contains("java.lang.NullPointerException: at a place"));
		} finally {
			// stop(0) closes the receiver at once even if an exchange is still open.
			receiver.stop(0);
		}
	}
}
