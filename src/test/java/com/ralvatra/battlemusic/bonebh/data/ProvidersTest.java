/*
 * Tests the download queue and downloaded-songs providers through ContentResolver, and the status
 * helpers in DownloadQueueContract. It checks the row URIs each provider returns, the counts from
 * query, update and delete, and which writes start DownloadService. It also checks where the
 * downloaded database file lives, how unknown URIs and MIME types are answered, and the status
 * ranges and their messages.
 */
package com.ralvatra.battlemusic.bonebh.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.ralvatra.battlemusic.bonebh.service.DownloadService;
import com.ralvatra.battlemusic.bonebh.support.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/**
	 * Minimal row values shared by both providers. Tests add control or _data as each provider
	 * needs.
	 */
	private static ContentValues song(String title) {
		ContentValues values = new ContentValues();
		values.put("uri", "http://music.test/audio/1.mp3");
		values.put("mimetype", "audio/mpeg");
		values.put("title", title);
		return values;
	}

	private Intent nextStartedService() {
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void queueProviderKeepsRowsAndStartsTheDownloadService() {
		ContentValues values = song("One");
		values.put("control", 0);
		// Inserting a queue row returns a row URI under the queue authority and starts
		// DownloadService.
		Uri row = resolver.insert(DownloadQueueContract.CONTENT_URI, values);
		assertTrue(row.toString().startsWith("content://com.ralvatra.battlemusic.bonebh.mdq/mdq/"));
		assertEquals(DownloadService.class.getName(), nextStartedService().getComponent().getClassName());
		// Drains the started intents, so the checks below see only starts caused by the updates.
		while (nextStartedService() != null) {
		}

		Cursor cursor = resolver.query(row, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("One", cursor.getString(cursor.getColumnIndex("title")));
		cursor.close();
		assertEquals(1, resolver.query(DownloadQueueContract.CONTENT_URI, null, null, null, null).getCount());

		ContentValues status = new ContentValues();
		status.put("status", 192);
		// Updating only status changes one row but starts no service. Updating control does start
		// one.
		assertEquals(1, resolver.update(row, status, null, null));
		assertNull("only a change of control starts the service", nextStartedService());
		ContentValues control = new ContentValues();
		control.put("control", 1);
		assertEquals(1, resolver.update(row, control, null, null));
		assertNotNull(nextStartedService());

		assertEquals(1, resolver.delete(row, null, null));
		assertEquals(0, resolver.query(DownloadQueueContract.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void downloadedProviderKeepsItsDatabaseOnExternalStorage() {
		ContentValues values = song("Two");
		values.put("_data", "/sdcard/Two.mp3");
		Uri row = resolver.insert(DownloadedContract.CONTENT_URI, values);
		assertTrue(row.toString().startsWith("content://com.ralvatra.battlemusic.bonebh.mdd/mdd/"));
		// The path is fixed when the class loads, under an earlier test's storage folder.
		assertTrue(DownloadedProvider.databaseName.endsWith(AppConfig.getDatabaseDir().substring(
				Environment.getExternalStorageDirectory().getAbsolutePath().length()) + "mdd.db"));
		// The downloaded database file exists once the first row has been inserted.
		assertTrue(new File(DownloadedProvider.databaseName).isFile());

		Cursor cursor = resolver.query(row, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("/sdcard/Two.mp3", cursor.getString(cursor.getColumnIndex("_data")));
		cursor.close();

		ContentValues title = new ContentValues();
		title.put("title", "Three");
		assertEquals(1, resolver.update(row, title, null, null));
		assertEquals(1, resolver.delete(row, null, null));
		assertEquals(0, resolver.query(row, null, null, null, null).getCount());

		// The downloaded provider refuses a row without _data, so insert returns null.
		assertNull("_data is required", resolver.insert(DownloadedContract.CONTENT_URI, song("Four")));
	}

	@Test
	public void unknownUrisAndTypes() {
		// Unknown paths under either authority give null or 0 from each operation, and they do not
		// throw.
		Uri unknown = Uri.parse("content://com.ralvatra.battlemusic.bonebh.mdq/other");
		assertNull(resolver.insert(unknown, song("x")));
		assertNull(resolver.query(unknown, null, null, null, null));
		assertEquals(0, resolver.update(unknown, song("x"), null, null));
		assertEquals(0, resolver.delete(unknown, null, null));
		assertNull(resolver.insert(Uri.parse("content://com.ralvatra.battlemusic.bonebh.mdd/other"), song("x")));

		// The collection URI gets the dir MIME type, and a URI ending in an id gets the item type.
		assertEquals("vnd.android.cursor.dir/vnd.com.ralvatra.battlemusic.bonebh.mdq", resolver.getType(DownloadQueueContract.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.com.ralvatra.battlemusic.bonebh.mdq", resolver.getType(Uri.parse(DownloadQueueContract.CONTENT_URI + "/3")));
		assertEquals("vnd.android.cursor.dir/vnd.com.ralvatra.battlemusic.bonebh.mdd", resolver.getType(DownloadedContract.CONTENT_URI));
	}

	@Test
	public void statusRulesAndMessages() {
		// Boundaries the status helpers keep: 192 and 0 are not completed, while 200 and 404 are.
		// 599 counts as an error but 600 does not, and 300 is not a success.
		assertTrue(DownloadQueueContract.isWaitingStatus(190) && DownloadQueueContract.isRedirectStatus(193));
		assertTrue(!DownloadQueueContract.isCompletedStatus(192) && !DownloadQueueContract.isCompletedStatus(0));
		assertTrue(DownloadQueueContract.isCompletedStatus(200) && DownloadQueueContract.isCompletedStatus(404));
		assertTrue(DownloadQueueContract.isErrorStatus(599) && !DownloadQueueContract.isErrorStatus(600));
		assertTrue(!DownloadQueueContract.isSuccessStatus(300));
		android.content.res.Resources res = app.getResources();
		// Each status maps to its message text, such as 495 to the broken-off download message
		// that the list shows.
		assertEquals("Server error", DownloadQueueContract.getStatusMessage(res, 503));
		assertEquals("HTTP data error: the download broke off", DownloadQueueContract.getStatusMessage(res, 495));
		assertEquals("File error: the file could not be written", DownloadQueueContract.getStatusMessage(res, 492));
		assertEquals("Fatal Error", DownloadQueueContract.getStatusMessage(res, 404));
	}
}
