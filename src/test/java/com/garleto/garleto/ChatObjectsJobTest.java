/*
 * Drives the chat screen end to end under Robolectric against the Session's server and a second
 * logged-in socket client. It checks that pictures, files and voice recordings sent from the app
 * reach the peer byte for byte, and that the peer's uploads are downloaded, listed, previewed,
 * played or opened. Each test logs in through Session, opens a chat with openChat and acts through
 * view clicks and faked activity results. Transfers finish on other threads, so the tests poll
 * with Session.waitFor rather than asserting at once. The helpers at the end build PNG files, read
 * raw resources, render list rows and search the peer's received frames by hash.
 */
package com.garleto.garleto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garleto.garleto.chat.ChatShowBigImage;
import com.garleto.garleto.chat.ChatVoicePlayClickListener;
import com.garleto.garleto.profile.Activity_Setting;
import com.garleto.garleto.protocol.ptl_imp_object_ready;
import com.garleto.garleto.gifview.GifDecoder;
import com.garleto.garleto.gifview.GifImageView;
import com.garleto.garleto.speex.SpeexDecoder;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.utils.FileOperation;
import com.garleto.garleto.widget.Activity_Preview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The chat jobs that carry a file: pictures, voice messages and files, from the app to a second
 * user (a plain socket client) through the stand-in server and back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatObjectsJobTest {

	/**
	 * Created fresh for every test in setUp and closed in tearDown; its server supplies the port
	 * that every PeerClient call needs.
	 */
	private Session session;
	/**
	 * Set only by tests that log a second user in, and left null otherwise, which is why tearDown
	 * checks it.
	 */
	private PeerClient lisi;

	@Before
	public void setUp() throws Exception {
		session = new Session();
		// Marked mounted before any test writes pictures or documents under the external storage
		// directory, which the gallery, camera, file and save paths all use.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's storage
	}

	@After
	public void tearDown() throws Exception {
		// Null in tests that never log the peer in; the peer is closed before the session.
		if (lisi != null)
			lisi.close();
		session.close();
	}

	@Test
	public void picturesFromGalleryAndCameraGoBothWaysAndOpen() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		lisi = PeerClient.login(session.server.port(), "lisi", "123456");
		final Activity_Chat chat = openChat(main, 102);

		// two pictures picked in the gallery, then one taken with the camera
		File red = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/red.png"), 40, 30, Color.RED);
		File blue = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/blue.png"), 20, 20, Color.BLUE);
		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_take_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// Two Uris in the ClipData model a multi-select result, so the app must walk every clip
		// item for both red and blue to be sent.
		ClipData clip = ClipData.newRawUri("pictures", Uri.fromFile(red));
		clip.addItem(new ClipData.Item(Uri.fromFile(blue)));
		Intent picked = new Intent();
		picked.setClipData(clip);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, picked);

		// Registered under the media store authority before the camera button is pressed, so the
		// app's provider call returns MediaScanner.URI and leaves the path it asked about in
		// MediaScanner.scanned.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		chat.findViewById(R.id.btn_picture).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(MediaScanner.URI, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The picture is written only after the intent, to the path the app handed the provider,
		// as a camera fills the output it was given; the result data is null, as for a capture to
		// EXTRA_OUTPUT.
		File green = picture(new File(MediaScanner.scanned), 30, 50, Color.GREEN);
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Session.idle();

		// each is shown, sent as 1101 with its hash and size, uploaded, and lisi is told (27)
		// and downloads it byte for byte
		String[] sizes = { ":40:30;", ":20:20;", ":30:50;" };
		// Same order as sizes: each entry is ":width:height;", so red at 40x30 must arrive as "1:"
		// + hash + ":40:30;".
		File[] files = { red, blue, green };
		for (int i = 0; i < 3; i++) {
			final String hash = App.getInstance().CppLayout.calcFileHash(files[i].getPath());
			assertEquals(16, hash.length());
			// Waited for one picture at a time because each upload finishes on its own thread.
			Session.waitFor("lisi told picture " + i + " is ready", new Callable<Boolean>() {
				public Boolean call() {
					return readyFor(lisi, hash);
				}
			});
			Object[] m = message(lisi, hash);
			assertEquals(101L, m[0]);
			assertEquals("/tt:1:", m[4]);
			assertEquals("1:" + hash + sizes[i], m[5]);
			// The bytes downloaded from the server must equal the file on disk, proving the upload
			// kept the content whole.
			assertArrayEquals(Files.readAllBytes(files[i].toPath()), PeerClient.download(session.server.port(), 101, 15, hash));
		}
		// the red one again, picked alone: the server has it (1510), so only the message goes
		pickOne(chat, red);
		final String redHash = App.getInstance().CppLayout.calcFileHash(red.getPath());
		Session.waitFor("lisi told the red one is ready again", new Callable<Boolean>() {
			public Boolean call() {
				int n = 0;
				for (byte[] f : lisi.received(27))
					n += readyFor(f, redHash) ? 1 : 0;
				// Ready only when the peer has two 27 frames for the red hash and four 1101
				// messages: the three earlier pictures plus this repeat.
				return n == 2 && lisi.received(1101).size() == 4;
			}
		});
		ListView list = (ListView) chat.findViewById(R.id.listview_message_list);
		assertEquals(4, list.getAdapter().getCount());
		// Row 2 is the camera picture, so its drawn bitmap must be 30 wide.
		ImageView shown = (ImageView) row(list, 2).findViewById(R.id.iv_sendPicture);
		assertEquals(30, ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		// lisi sends a picture and a GIF: the app downloads and shows them
		byte[] png = Files.readAllBytes(red.toPath());
		byte[] gif = resource(R.drawable.f055);
		// The peer names its uploads with fixed 16-character hashes instead of computed ones; the
		// app files each download under objectFile(hash), which the checks below read.
		final String pngHash = "a1a1a1a1a1a1a1a1", gifHash = "b2b2b2b2b2b2b2b2";
		// The message goes before the upload, so the app learns of each picture before the server
		// holds its bytes.
		lisi.sendMessage(0, 101, 0, png.length, "/tt:1:", "1:" + pngHash + ":40:30;");
		assertTrue(lisi.upload(session.server.port(), 15, 0, 101, 0, pngHash, pngHash, png));
		lisi.sendMessage(0, 101, 0, gif.length, "/tt:1:", "1:" + gifHash + ":32:32;");
		assertTrue(lisi.upload(session.server.port(), 15, 0, 101, 0, gifHash, gifHash, gif));
		Session.waitFor("both pictures downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return new File(objectFile(pngHash)).exists() && new File(objectFile(gifHash)).exists();
			}
		});
		Session.idle();
		assertArrayEquals(png, Files.readAllBytes(new File(objectFile(pngHash)).toPath()));
		assertArrayEquals(gif, Files.readAllBytes(new File(objectFile(gifHash)).toPath()));
		// Six rows: the four sent pictures and the two received.
		assertEquals(6, list.getAdapter().getCount());

		// a tap on the picture opens the preview, which swipes through the chat's pictures
		final ImageView received = (ImageView) row(list, 4).findViewById(R.id.iv_sendPicture);
		// The bitmap is decoded after the download finishes, so the test waits until the row shows
		// it at the PNG's width of 40.
		Session.waitFor("the received picture drawn", new Callable<Boolean>() {
			public Boolean call() {
				return received.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
						&& ((android.graphics.drawable.BitmapDrawable) received.getDrawable()).getBitmap().getWidth() == 40;
			}
		});
		received.performClick();
		Activity preview = Session.next(chat);
		assertTrue(preview instanceof Activity_Preview);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) preview.findViewById(R.id.viewPager);
		// The pager holds all six pictures of the chat and opens on the tapped one, index 4;
		// moving to 0 shows it can swipe back to the first.
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(4, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());

		// a tap on the GIF plays it in the big view
		final GifImageView playing = (GifImageView) row(list, 5).findViewById(R.id.iv_sendPictureGIF);
		// The GIF row only gets a click listener once decoding is done, so that is the sign the
		// test waits for.
		Session.waitFor("the GIF decoded", new Callable<Boolean>() {
			public Boolean call() {
				return playing.hasOnClickListeners();
			}
		});
		playing.performClick();
		Activity big = Session.next(chat);
		assertTrue(big instanceof ChatShowBigImage);
		final GifImageView bigGif = (GifImageView) big.findViewById(R.id.big_gif_image);
		// Playing is proven by the big view animating at the resource's width of 32, matching the
		// ":32:32;" the peer sent.
		Session.waitFor("the GIF playing", new Callable<Boolean>() {
			public Boolean call() {
				return bigGif.isAnimating() && bigGif.getGifWidth() == 32;
			}
		});

		// a long press on a picture offers to save it
		longPress(list, 4);
		// Menu item id 1, after the long press made row 4 the menu's message, saves the picture
		// into the Download folder.
		chat.onContextItemSelected(new RoboMenuItem(1));
		final File saved = new File(Environment.getExternalStorageDirectory(), "Download");
		Session.waitFor("the picture saved", new Callable<Boolean>() {
			public Boolean call() {
				String[] names = saved.list();
				// Exactly one file must appear, and its bytes must match the PNG the peer
				// uploaded.
				return names != null && names.length == 1;
			}
		});
		assertArrayEquals(png, Files.readAllBytes(saved.listFiles()[0].toPath()));
	}

	@Test
	public void filesGoBothWaysWithProgressAndOpen() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		lisi = PeerClient.login(session.server.port(), "lisi", "123456");
		Activity_Chat chat = openChat(main, 102);

		// a file picked in the chooser is uploaded; the server hands lisi a file message
		File doc = new File(Environment.getExternalStorageDirectory(), "Documents/report.txt");
		doc.getParentFile().mkdirs();
		// 5000 bytes cycling through a to z, so byte 26 is 'a' again and byte 27 is 'b'.
		byte[] text = new byte[5000];
		for (int i = 0; i < text.length; i++)
			text[i] = (byte) ('a' + i % 26);
		Files.write(doc.toPath(), text);
		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_send_file).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, choose.intent.getAction());
		// Unlike the gallery result, the chooser result carries a single data Uri.
		shadowOf(chat).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		final String hash = App.getInstance().CppLayout.calcFileHash(doc.getPath());
		Session.waitFor("lisi's file message", new Callable<Boolean>() {
			public Boolean call() {
				return hasMessage(lisi, hash);
			}
		});
		Object[] m = message(lisi, hash);
		assertEquals(101L, m[0]);
		// m[2] is 3 for a file; in the peer's own sendMessage and upload calls pictures pass 0 and
		// voice passes 1.
		assertEquals(3, m[2]);
		assertEquals(5000L, m[3]);
		// The file message's marker carries the file name after "/ff:1:".
		assertEquals("/ff:1:report.txt", m[4]);
		assertArrayEquals(text, PeerClient.download(session.server.port(), 101, 16, hash));
		ListView list = (ListView) chat.findViewById(R.id.listview_message_list);
		// shown flushes pending work and reads the child the list draws now, so the bubble's text
		// reflects the adapter's current state.
		View sent = shown(list, 0);
		assertEquals("report.txt", ((TextView) sent.findViewById(R.id.tv_file_name)).getText().toString());
		assertEquals(FileOperation.CalcFileSize(5000), ((TextView) sent.findViewById(R.id.tv_file_size)).getText().toString());

		// lisi sends a file: the bubble shows its name and size; downloaded from the menu, then opened
		final byte[] notes = new byte[20000];
		// A seeded Random gives the same 20000 bytes on every run.
		new java.util.Random(8).nextBytes(notes);
		String notesHash = "c3c3c3c3c3c3c3c3";
		// Here the peer uploads first and only then sends the notice, so the object already exists
		// on the server when the app learns of it.
		assertTrue(lisi.upload(session.server.port(), 16, 0, 101, 3, notesHash, "notes.pdf", notes));
		lisi.sendFileNotice(101, notes.length, "notes.pdf", notesHash);
		final ListAdapter adapter = list.getAdapter();
		Session.waitFor("the file message", new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == 2;
			}
		});
		final View got = shown(list, 1);
		assertEquals("notes.pdf", ((TextView) got.findViewById(R.id.tv_file_name)).getText().toString());
		assertEquals(FileOperation.CalcFileSize(20000), ((TextView) got.findViewById(R.id.tv_file_size)).getText().toString());
		// Until downloaded, the bubble says the file needs downloading and its progress bar is
		// visible.
		assertEquals(App.getInstance().getString(R.string.fileneeddownload), ((TextView) got.findViewById(R.id.tv_file_state)).getText().toString());
		assertEquals(View.VISIBLE, got.findViewById(R.id.transfer_progress).getVisibility());
		longPress(list, 1);
		// Menu item 3 downloads the file; the row's Existed flag and its ObjFilename on disk mark
		// the end.
		chat.onContextItemSelected(new RoboMenuItem(3));
		final tag_db_message row = (tag_db_message) adapter.getItem(1);
		Session.waitFor("the download", new Callable<Boolean>() {
			public Boolean call() {
				return row.Existed && new File(row.ObjFilename).exists();
			}
		});
		View done = shown(list, 1);
		assertEquals(App.getInstance().getString(R.string.filedownloaded), ((TextView) done.findViewById(R.id.tv_file_state)).getText().toString());
		assertArrayEquals(notes, Files.readAllBytes(new File(row.ObjFilename).toPath()));
		// Robolectric's MimeTypeMap starts with no mappings, so pdf is mapped here for the opening
		// intent to carry application/pdf.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		longPress(list, 1);
		// Menu item 2 opens the downloaded file with an ACTION_VIEW intent on its path.
		chat.onContextItemSelected(new RoboMenuItem(2));
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(new File(row.ObjFilename), new File(open.getData().getPath()));
		assertEquals("application/pdf", open.getType());
	}

	@Test
	public void voiceMessagesGoBothWaysAndPlayThroughSpeakerOrEarpiece() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		lisi = PeerClient.login(session.server.port(), "lisi", "123456");
		final Activity_Chat chat = openChat(main, 102);
		chat.findViewById(R.id.btn_set_mode_voice).performClick();
		View talk = chat.findViewById(R.id.btn_press_to_speak);
		TextView hint = (TextView) chat.findViewById(R.id.textview_recording_hint);

		// sliding up before the release cancels the recording
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		// Pressing at y 10, inside the button, shows the slide-up-to-cancel hint.
		assertEquals(chat.getString(R.string.move_up_to_cancel), hint.getText().toString());
		Thread.sleep(1200);
		// A y of -40 lies above the view's top, which turns the hint into release-to-cancel;
		// releasing there must send nothing.
		touch(talk, MotionEvent.ACTION_MOVE, -40);
		assertEquals(chat.getString(R.string.release_to_cancel), hint.getText().toString());
		touch(talk, MotionEvent.ACTION_UP, -40);
		Thread.sleep(1000);
		Session.idle();
		// The server holds no message, so the cancelled recording never left the app.
		assertTrue(session.server.chat().messages().isEmpty());

		// held for 1.5 s and released: recorded by the real encoder, sent and uploaded
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		Thread.sleep(1500);
		touch(talk, MotionEvent.ACTION_UP, 10);
		Session.waitFor("the voice message sent", new Callable<Boolean>() {
			public Boolean call() {
				return !lisi.received(27).isEmpty();
			}
		});
		assertEquals(1, session.server.chat().messages().size());
		Object[] m = PeerClient.message(lisi.received(1101).get(0));
		assertEquals("/au:1:", m[4]);
		assertEquals(1, m[2]);
		// m[5] looks like "1:<hash>;": splitting on ':' gives "<hash>;" at index 1, and removing
		// ';' leaves the hash.
		String hash = ((String) m[5]).split(":")[1].replace(";", "");
		byte[] voice = PeerClient.download(session.server.port(), 101, 15, hash);
		// The server's copy must equal the local file the app recorded, stored under
		// getObjectFilename(hash, 1).
		assertArrayEquals(Files.readAllBytes(new File(App.getInstance().getObjectFilename(hash, 1)).toPath()), voice);
		assertEquals((long) voice.length, m[3]);
		// Every frame is 28 bytes, so the length divides evenly; 1.5 s of 20 ms frames is 75, and
		// the range 60 to 150 absorbs timing slack.
		assertEquals(0, voice.length % 28);
		int frames = voice.length / 28;
		assertTrue(frames + " frames", frames >= 60 && frames <= 150);   // 20 ms each, held 1.5 s
		short[] pcm = new short[160];
		int decoded = 0;
		// Every 28-byte frame must decode to 160 samples, which at 20 ms a frame is 8000 samples a
		// second.
		for (int i = 0; i < frames; i++)
			if (App.getInstance().speexLib.decode(Arrays.copyOfRange(voice, i * 28, i * 28 + 28), pcm, 28) == 160)
				decoded++;
		assertEquals(frames, decoded);

		// the same voice back from lisi: the app downloads it; a tap plays every frame, through
		// the earpiece once the setting's switch is turned off
		Activity setting = Robolectric.buildActivity(Activity_Setting.class).setup().get();
		setting.findViewById(R.id.rl_switch_speaker).performClick();
		String back = "d4d4d4d4d4d4d4d4";
		lisi.sendMessage(0, 101, 1, voice.length, "/au:1:", "1:" + back + ";");
		assertTrue(lisi.upload(session.server.port(), 15, 0, 101, 1, back, back, voice));
		final File got = new File(App.getInstance().getObjectFilename(back, 1));
		Session.waitFor("the voice downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return got.exists();
			}
		});
		assertArrayEquals(voice, Files.readAllBytes(got.toPath()));
		ListView list = (ListView) chat.findViewById(R.id.listview_message_list);
		// Row 0 is the recording zhangsan sent; row 1 is the copy from the peer, whose RowID must
		// become playMsgId on the tap.
		tag_db_message row = (tag_db_message) list.getAdapter().getItem(1);
		shown(list, 1).findViewById(R.id.iv_voice).performClick();
		assertTrue(ChatVoicePlayClickListener.isPlaying);
		assertEquals(row.RowID, chat.playMsgId);
		AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		// When the last frame is played, isPlaying goes false and playMsgId goes back to 0.
		Session.waitFor("the voice played to its end", new Callable<Boolean>() {
			public Boolean call() {
				return !ChatVoicePlayClickListener.isPlaying && chat.playMsgId == 0;
			}
		});
	}

	@Test
	public void holdToTalkStopsWhenTheGestureIsCancelledOrTheConnectionDrops() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		Activity_Chat chat = openChat(main, 102);
		chat.findViewById(R.id.btn_set_mode_voice).performClick();
		View talk = chat.findViewById(R.id.btn_press_to_speak);
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		// Pressing the talk button takes the wake lock and a cancelled gesture releases it.
		assertTrue(chat.power_wakeLock.isHeld());
		touch(talk, MotionEvent.ACTION_CANCEL, 10);
		assertFalse(chat.power_wakeLock.isHeld());

		touch(talk, MotionEvent.ACTION_DOWN, 10);
		// The server is stopped while the button is still held; the release after the app goes
		// offline must still free the lock and hide the recording overlay.
		session.server.stop();
		Session.waitFor("the app offline", new Callable<Boolean>() {
			public Boolean call() {
				return !App.getInstance().g_netKernel.IsOnline();
			}
		});
		touch(talk, MotionEvent.ACTION_UP, 10);
		assertFalse(chat.power_wakeLock.isHeld());
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.layout_recording_container).getVisibility());
	}

	@Test
	public void voiceOfTenSecondsShowsTenSeconds() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		lisi = PeerClient.login(session.server.port(), "lisi", "123456");
		Activity_Chat chat = openChat(main, 102);
		// 14000 bytes at 28 a frame is 500 frames; at 20 ms each that is 10 s, shown as 10".
		byte[] voice = new byte[14000];   // 500 frames of 20 ms
		String hash = "f6f6f6f6f6f6f6f6";
		lisi.sendMessage(0, 101, 1, voice.length, "/au:1:", "1:" + hash + ";");
		assertTrue(lisi.upload(session.server.port(), 15, 0, 101, 1, hash, hash, voice));
		final File got = new File(App.getInstance().getObjectFilename(hash, 1));
		// Waits on the full length, not on existence, so the row is read only after the whole file
		// is written.
		Session.waitFor("the voice downloaded", () -> got.length() == 14000);
		ListView list = (ListView) chat.findViewById(R.id.listview_message_list);
		assertEquals("10\"", ((TextView) row(list, 0).findViewById(R.id.tv_length)).getText().toString());
	}

	@Test
	public void emptyVoiceFilePlaysToItsEnd() throws Exception {
		File empty = new File(App.getInstance().getCacheDir(), "empty.spx");
		empty.createNewFile();
		final SpeexDecoder decoder = new SpeexDecoder(empty);
		// Decoding runs on its own thread with exceptions ignored, since only whether it ends
		// matters; after 3 s the thread must be gone, and interrupt stops it from lingering when
		// it is not.
		Thread play = new Thread(() -> {
			try {
				decoder.decode();
			} catch (Exception e) {
			}
		});
		play.start();
		play.join(3000);
		boolean ended = !play.isAlive();
		play.interrupt();
		assertTrue(ended);
	}

	@Test
	public void gifViewStartedAgainAfterClearKeepsOneThread() throws Exception {
		// Counted before any animation so threads left by other code do not count against this
		// test.
		int before = gifThreads();
		GifImageView view = new GifImageView(App.getInstance());
		for (int i = 0; i < 2; i++) {
			// A new decoder each round: after clear, a second startAnimation must not leave the
			// first round's loop running beside the new one.
			GifDecoder decoder = new GifDecoder(null, 0, 0);
			decoder.read(resource(R.drawable.f055));
			view.setGifDecoder(decoder);
			view.startAnimation();
			Thread.sleep(300);
			view.clear();
			Session.idle();
		}
		Thread.sleep(500);
		// After two start and clear rounds plus a 500 ms pause, the count must be back where it
		// started.
		assertEquals(before, gifThreads());
	}

	/** Live threads running a GifImageView's loop. */
	private static int gifThreads() {
		// Counts stack frames named GifImageView.run across all live threads, so a thread is
		// counted once for each such frame on its stack.
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals(GifImageView.class.getName()) && e.getMethodName().equals("run"))
					n++;
		return n;
	}

	@Test
	public void previewOpensWhenAStoredPictureCannotBeDecoded() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		lisi = PeerClient.login(session.server.port(), "lisi", "123456");
		Activity_Chat chat = openChat(main, 102);
		// The bytes are not an image, so the stored picture cannot be decoded.
		byte[] bad = "no picture".getBytes();
		String hash = "e5e5e5e5e5e5e5e5";
		lisi.sendMessage(0, 101, 0, bad.length, "/tt:1:", "1:" + hash + ":40:30;");
		assertTrue(lisi.upload(session.server.port(), 15, 0, 101, 0, hash, hash, bad));
		final File got = new File(objectFile(hash));
		Session.waitFor("the picture downloaded", () -> got.length() == bad.length);
		android.os.Bundle extras = new android.os.Bundle();
		extras.putString("filename", got.getPath());
		extras.putLong("rowid", ((tag_db_message) ((ListView) chat.findViewById(R.id.listview_message_list)).getAdapter().getItem(0)).RowID);
		// The preview is opened directly with the filename and rowid extras; it must still start
		// and show a single page.
		chat.openPreviewView(extras);
		Activity preview = Session.next(chat);
		assertEquals(1, ((android.support.v4.view.ViewPager) preview.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	private static void touch(View v, int action, float y) {
		// Down and event times are both 0 and x is fixed at 10; y is relative to the view, so a
		// negative y is above its top edge.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void finishedUploadIsNotSentAgainWhenTheConnectionDrops() throws Exception {
		Activity_Main main = session.login("zhangsan", "123456");
		Activity_Chat chat = openChat(main, 102);
		File red = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/red.png"), 40, 30, Color.RED);
		final String hash = App.getInstance().CppLayout.calcFileHash(red.getPath());
		chat.findViewById(R.id.btn_more).performClick();
		pickOne(chat, red);
		// The first pick counts as finished once the server's store holds the object under the
		// hash.
		Session.waitFor("the upload", new Callable<Boolean>() {
			public Boolean call() {
				return session.server.store().objects.containsKey(hash);
			}
		});
		pickOne(chat, red);   // the server has it (1510)
		// The second pick only asks; the server has the object, so its request count for the hash
		// reaches 2 with no second upload.
		Session.waitFor("the second upload asked for", new Callable<Boolean>() {
			public Boolean call() {
				return session.server.chat().uploadRequests(hash) == 2;
			}
		});
		// Gives the second transfer time to end before the connection is cut.
		Thread.sleep(1500);

		int port = session.server.port();
		session.server.stop();
		// Up to 21 attempts 200 ms apart, about 4 s in all, before the BindException is rethrown.
		for (int tries = 0; ; tries++) {
			try {
				session.server.start(port);
				break;
			} catch (java.net.BindException e) {
				if (tries == 20)
					throw e;
				Thread.sleep(200);   // the port is freed a moment after the close
			}
		}
		Session.waitFor("the login again", new Callable<Boolean>() {
			public Boolean call() {
				return session.server.isOnline(101);
			}
		});
		// Waits past the 2 s retry so any transfer still pending would have asked again; the count
		// must stay at 2.
		Thread.sleep(3000);   // a transfer retries 2 s after its connection drops
		assertEquals(2, session.server.chat().uploadRequests(hash));
	}

	@Test
	public void userWithoutPicturePermissionIsWarnedAndSendsNothing() throws Exception {
		Activity_Main main = session.login("wangfang", "123456");
		Activity_Chat chat = openChat(main, 101);
		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_take_picture).performClick();
		// Both picture buttons show the permission toast instead of starting an activity, giving
		// two toasts and no message on the server.
		assertEquals(chat.getString(R.string.pur_nosendimage), ShadowToast.getTextOfLatestToast());
		chat.findViewById(R.id.btn_picture).performClick();
		assertNull(shadowOf(chat).getNextStartedActivityForResult());
		assertEquals(2, ShadowToast.shownToastCount());
		Thread.sleep(500);
		assertTrue(session.server.chat().messages().isEmpty());
	}

	/**
	 * The media store's part in a camera intent whose output is a file Uri: Android (target SDK
	 * below 30) has the file scanned and hands the camera a content Uri for it.
	 */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * The one content Uri this provider hands back; the camera intent's EXTRA_OUTPUT is
		 * checked against it.
		 */
		static final Uri URI = Uri.parse("content://media/external/images/media/1");
		/**
		 * Static so the test can read the path the app passed in, after the app's provider call
		 * has set it.
		 */
		static String scanned;

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// arg is the file path asked about; the Uri goes back under EXTRA_STREAM.
			scanned = arg;
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, URI);
			return out;
		}

		/**
		 * The remaining provider methods do nothing; only call is used.
		 */
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	private Activity_Chat openChat(Activity_Main main, long uid) {
		// Drains the activities main started earlier so Session.next finds the chat, then drains
		// the chat's own start-for-result intents so the first one a test reads is the one its
		// click started.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		App.getInstance().OpenChatView(main, uid, 0);
		Activity_Chat chat = (Activity_Chat) Session.next(main);
		while (shadowOf(chat).getNextStartedActivityForResult() != null)
			;
		return chat;
	}

	/** One picture picked in the gallery (the picker's data Uri). */
	private static void pickOne(Activity_Chat chat, File picture) {
		chat.findViewById(R.id.btn_take_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// The picker result carries a single data Uri, as opposed to the ClipData of a
		// multi-select.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** A long press on a chat row, as the list passes it on: the row becomes the menu's message. */
	private static void longPress(ListView list, int position) {
		// Calls the list's long-click listener directly, passing the position as both position and
		// id.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
	}

	/** The row as the chat's list shows it now. */
	private static View shown(ListView list, int position) {
		Session.idle();
		// Child indexes count from the first visible row, so a row scrolled off screen yields null
		// and fails the assert.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not on screen", v);
		return v;
	}

	private static View row(ListView list, int position) {
		// Builds a new view from the adapter on every call, with no view to reuse.
		return list.getAdapter().getView(position, null, list);
	}

	private static String objectFile(String hash) {
		// Kind 0 is the picture and file path; voice files use kind 1 in the tests above.
		return App.getInstance().getObjectFilename(hash, 0);
	}

	private static File picture(File file, int width, int height, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect; the bytes written are what the
		// hash and download checks compare.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static byte[] resource(int id) throws Exception {
		InputStream in = App.getInstance().getResources().openRawResource(id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops once read returns -1 at the end of the resource.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** Whether the peer got a 27 for this hash. */
	private static boolean readyFor(PeerClient peer, String hash) {
		for (byte[] f : peer.received(27))
			if (readyFor(f, hash))
				return true;
		return false;
	}

	private static boolean readyFor(byte[] f, String hash) {
		// Each 27 frame is parsed whole and matched on its object hash.
		ptl_imp_object_ready r = new ptl_imp_object_ready(f, f.length);
		r.unpack();
		return r.szObjHash.equals(hash);
	}

	private static boolean hasMessage(PeerClient peer, String hash) {
		for (byte[] f : peer.received(1101))
			if (((String) PeerClient.message(f)[5]).contains(":" + hash))
				return true;
		return false;
	}

	/** The message the peer got whose hash list names this hash. */
	private static Object[] message(PeerClient peer, String hash) {
		for (byte[] f : peer.received(1101)) {
			Object[] m = PeerClient.message(f);
			if (((String) m[5]).contains(":" + hash))
				return m;
		}
		// Fails the test with the missing hash instead of returning null.
		throw new AssertionError("no message with " + hash);
	}
}
