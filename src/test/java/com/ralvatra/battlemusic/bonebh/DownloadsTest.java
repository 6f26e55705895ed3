/*
 * Exercises the download queue end to end under Robolectric. Rows are inserted into the queue
 * provider, and a DownloadService is built from the intent that the provider started. The tests
 * then poll until the service stops itself and check the provider rows, the written file, the
 * downloaded-songs provider and the text that DownloadActivity's list shows. MusicServiceStub
 * serves the audio and is stopped in tearDown. Order matters: start() must follow the insert or
 * control change that queued a service start, and await() must follow start(). The last test uses
 * the two semaphores with a content observer to hold the worker thread mid-download while rows are
 * paused or deleted.
 */
package com.ralvatra.battlemusic.bonebh;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Environment;
import android.widget.*;

import com.ralvatra.battlemusic.bonebh.data.DownloadQueueContract;
import com.ralvatra.battlemusic.bonebh.data.DownloadedContract;
import com.ralvatra.battlemusic.bonebh.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import musicservice.MusicServiceStub;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	/**
	 * The observer releases reached each time the worker thread reports progress, and proceed
	 * holds that thread until the test releases it. Both start at zero, so the first acquire of
	 * either one blocks.
	 */
	private final Semaphore reached = new Semaphore(0), proceed = new Semaphore(0);
	private static final String AUDIO = "http://music.test/audio/";
	private MusicServiceStub stub;
	private DownloadService service;
	private DownloadActivity activity;

	@Before
	public void setUp() throws Exception {
		stub = MusicServiceStub.start();
	}

	@After
	public void tearDown() {
		// Releases more permits than any test uses, so a worker thread still parked in the
		// observer can run on instead of blocking after the test ends.
		proceed.release(9);
		stub.stop();
	}

	/**
	 * Inserts a queue row with control 0 and a hint of the title plus ".mp3", and returns that
	 * row's own URI for later direct queries. The tests expect the file to be named from the hint,
	 * so "Three" is stored as .../mp3_music_download/Three.mp3.
	 */
	private Uri queue(String uri, String title) {
		var values = new ContentValues();
		values.put("uri", uri);
		values.put("hint", title + ".mp3");
		values.put("mimetype", "audio/mpeg");
		values.put("title", title);
		values.put("artist", "Artist");
		values.put("album", "Album");
		values.put("control", 0);
		return resolver.insert(DownloadQueueContract.CONTENT_URI, values);
	}

	/**
	 * Reads the first matching row for the space-separated columns and joins the values with
	 * single spaces, so "status total_bytes current_bytes" gives "200 40000 40000". Null values
	 * turn into the text "null" through string concatenation, as in "1 null". Passing data filters
	 * on _data = ?, which is how the downloaded provider is looked up by file path. Returns null
	 * when no row matches.
	 */
	private String row(Uri uri, String columns, String... data) {
		try (Cursor cursor = resolver.query(uri, columns.split(" "), data.length > 0 ? "_data = ?" : null, data, null)) {
			if (!cursor.moveToFirst()) {
				return null;
			}
			String text = cursor.getString(0);
			for (int i = 1; i < cursor.getColumnCount(); i++) {
				text += " " + cursor.getString(i);
			}
			return text;
		}
	}

	private void showList() {
		// Builds a new, fully set up DownloadActivity, so its list reflects the queue as it is at
		// that moment.
		activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
	}

	private void start() {
		// Runs one onStartCommand on a DownloadService built from the next service intent the app
		// recorded.
		service = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		// Drains any remaining start intents, so the next start() uses one raised after this point
		// and not a leftover.
		while (shadowOf(app).getNextStartedService() != null) {
		}
	}

	private void await() throws InterruptedException {
		// Polls every 10 ms until the service calls stopSelf, and fails after 1000 tries, about 10
		// seconds. The shadow only marks the service as stopped, so onDestroy is called by hand.
		// Idling the main looper then runs posted work, such as list updates, before the caller
		// checks anything.
		for (int i = 0; !shadowOf(service).isStoppedBySelf(); i++) {
			assertTrue(i < 1000);
			Thread.sleep(10);
		}
		service.onDestroy();
		shadowOf(getMainLooper()).idle();
	}

	private ListView list() {
		return activity.findViewById(R.id.DownloadList);
	}

	private String shown(int position) {
		// Renders the row through the adapter and joins the two standard text views as "title:
		// status", for example "Three: Waiting".
		var view = list().getAdapter().getView(position, null, list());
		return ((TextView) view.findViewById(android.R.id.text1)).getText() + ": "
				+ ((TextView) view.findViewById(android.R.id.text2)).getText();
	}

	private void choose(int position, String first, int which) {
		// Clicks the row, checks that the dialog offers first and then Delete, and clicks item
		// which. Item 0 is the row action (Pause, Resume or Retry) and item 1 is Delete. Idling
		// lets the choice take effect before the caller checks it.
		list().performItemClick(null, position, list().getAdapter().getItemId(position));
		var dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(first + ",Delete", String.join(",", dialog.getItems()));
		dialog.clickOnItem(which);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void downloadsAQueuedSong() throws Exception {
		Uri row = queue(AUDIO + "3.mp3", "Three");
		showList();
		assertEquals("Three: Waiting", shown(0));
		start();
		await();
		var path = row(row, "_data");
		assertEquals(Environment.getExternalStorageDirectory() + "/mp3_music_download/Three.mp3", path);
		// Status 200 with total and current bytes both at 40000 means the whole body was written,
		// which the byte comparison below confirms.
		assertEquals("200 40000 40000", row(row, "status total_bytes current_bytes"));
		assertArrayEquals(MusicServiceStub.audio(3), Files.readAllBytes(new File(path).toPath()));
		// The finished file is also recorded in the downloaded provider, found by its path, with
		// the queue row's mimetype, uri, title, artist and album copied over.
		assertEquals("audio/mpeg http://music.test/audio/3.mp3 Three Artist Album",
				row(DownloadedContract.CONTENT_URI, "mimetype uri title artist album", path));
		assertEquals("Three: Complete", shown(0));
	}

	@Test
	public void pauseResumeAndDelete() throws Exception {
		Uri row = queue(AUDIO + "5.mp3", "Five");
		showList();
		// Pausing before the service runs sets control to 1. That service run leaves status null,
		// which the "1 null" check below expects.
		choose(0, "Pause", 0);
		assertEquals("Five: Paused", shown(0));
		start();
		await();
		assertEquals("1 null", row(row, "control status"));
		choose(0, "Resume", 0);
		start();
		await();
		assertEquals("Five: Complete", shown(0));
		File file = new File(row(row, "_data"));
		assertTrue(file.isFile());
		// Item 1 is Delete. It removes the finished file and the queue row together.
		choose(0, "Pause", 1);
		assertFalse(file.exists());
		assertNull(row(row, "_id"));
	}

	@Test
	public void failedDownloadsAreRetried() throws Exception {
		// Port 0 lets the system pick a free port. The root context announces the full AUDIO_BYTES
		// length but sends only 100 bytes, so the download breaks off. /moved answers with a
		// redirect to an https URL.
		var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, MusicServiceStub.AUDIO_BYTES);
			exchange.getResponseBody().write(new byte[100]);
			exchange.getResponseBody().flush();
			exchange.close();
		});
		server.createContext("/moved", exchange -> {
			exchange.getResponseHeaders().set("Location", "https://music.test/audio/1.mp3");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.start();
		Uri moved = queue("http://127.0.0.1:" + server.getAddress().getPort() + "/moved", "Moved");
		Uri lost = queue(AUDIO + "999.mp3", "Lost");
		Uri broken = queue("http://127.0.0.1:" + server.getAddress().getPort() + "/audio/1.mp3", "Broken");
		showList();
		start();
		await();
		server.stop(0);
		// The redirect, the missing file on MusicServiceStub and the broken-off body each leave a
		// different status, and the list shows the message for each one.
		assertEquals("493", row(moved, "status"));
		assertEquals("404", row(lost, "status"));
		assertEquals("Lost: Fatal Error", shown(1));
		assertEquals("Broken: HTTP data error: the download broke off", shown(2));
		// A download that broke off keeps its partial file until Retry is chosen.
		File partial = new File(row(broken, "_data"));
		assertTrue(partial.isFile());
		// Retry deletes the partial file and resets control, status and _data while keeping the
		// hint. The row is read back through the id the adapter reports for position 2.
		choose(2, "Retry", 0);
		assertFalse(partial.exists());
		assertEquals("0 null null Broken.mp3", row(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + list().getAdapter().getItemId(2)),
				"control status _data hint"));
		assertEquals("Download Manager", "" + ((TextView) activity.findViewById(R.id.ViewTitle)).getText());
		activity.findViewById(R.id.BackBtn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void runningRowStopsWhenPausedOrDeleted() throws Exception {
		Uri paused = queue(AUDIO + "7.mp3", "Seven");
		Uri deleted = queue(AUDIO + "8.mp3", "Eight");
		queue(AUDIO + "9.mp3", "Nine");
		// Making Nine's target path a directory ahead of time makes writing Nine.mp3 fail, which
		// gives the file error checked at the end.
		new File(Environment.getExternalStorageDirectory(), "mp3_music_download/Nine.mp3").mkdirs();
		// With a null handler, onChange runs on the thread that sent the notification.
		// Notifications from the worker with a non-zero current_bytes signal reached and then
		// block on proceed, which freezes the service between two progress updates. Main-thread
		// notifications are skipped, so the test's own changes never block.
		resolver.registerContentObserver(DownloadQueueContract.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean self, Uri uri) {
				if (!getMainLooper().isCurrentThread() && !"0".equals(row(uri, "current_bytes"))) {
					reached.release();
					proceed.acquireUninterruptibly();
				}
			}
		});
		showList();
		start();
		assertTrue(reached.tryAcquire(10, SECONDS));
		// The list is refreshed before it is read, and the running row must show the same byte
		// count that is stored in the provider.
		activity.handler.sendEmptyMessage(0);
		shadowOf(getMainLooper()).idle();
		assertEquals("Seven: Running " + row(paused, "current_bytes") + " / 40000 bytes", shown(0));
		// Seven is paused while its worker is held, and then released. The next reached means the
		// following row has started writing, so its _data path can be read before that row is
		// deleted.
		choose(0, "Pause", 0);
		proceed.release();
		assertTrue(reached.tryAcquire(10, SECONDS));
		var gone = row(deleted, "_data");
		choose(1, "Pause", 1);
		proceed.release();
		await();
		File file = new File(row(paused, "_data"));
		// Seven ends with status 192 and control 1, and current_bytes equals the length of its
		// partial file. The deleted row's path never reaches the downloaded provider.
		assertEquals("192 1 " + file.length(), row(paused, "status control current_bytes"));
		assertNull(row(DownloadedContract.CONTENT_URI, "_id", gone));
		assertEquals("Seven: Paused", shown(0));
		assertEquals("Nine: File error: the file could not be written", shown(1));
		// Item 1 is Delete here, and it also removes Seven's partial file.
		choose(0, "Resume", 1);
		assertFalse(file.exists());
	}
}
