/*
 * Downloads the queue in an IntentService worker, one row at a time, until no runnable row is
 * left. Each row is marked running and then fetched over HttpURLConnection. Its byte counts are
 * updated after every buffer, and the row's control is re-read so that a pause or delete stops the
 * transfer. The final status and time are then written back. Success also copies the row into the
 * downloaded table. Every ending except a stop broadcasts DOWNLOAD_COMPLETE.
 */
package com.ralvatra.battlemusic.bonebh.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.ralvatra.battlemusic.bonebh.data.DownloadQueueContract;
import com.ralvatra.battlemusic.bonebh.data.DownloadedContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the queued downloads one after another, off the main thread. A row runs while its
 * control is 0 and its status is not complete; control 1 pauses it. IntentService stops the
 * service once no start is left.
 */
public class DownloadService extends IntentService {
	/**
	 * Broadcast after each row that ends, in success or in error.
	 */
	public static final String DOWNLOAD_COMPLETE = "com.ralvatra.battlemusic.bonebh.downloadcomplete";

	/**
	 * Public because DownloadActivity compares against it to show "Running".
	 */
	public static final int STATUS_RUNNING = 192;
	private static final int STATUS_SUCCESS = 200;
	private static final int STATUS_FILE_ERROR = 492;
	private static final int STATUS_UNHANDLED_REDIRECT = 493;
	private static final int STATUS_UNHANDLED_HTTP_CODE = 494;
	private static final int STATUS_HTTP_DATA_ERROR = 495;
	/**
	 * Not a stored status: the row was paused or deleted while it ran.
	 */
	private static final int STOPPED = -1;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Cursor cursor;
		// Each pass re-queries, so rows added or resumed while downloading are picked up before
		// the service ends.
		while ((cursor = nextRow()) != null) {
			try {
				download(cursor);
			} finally {
				// The row's cursor is closed even when download throws.
				cursor.close();
			}
		}
	}

	/**
	 * Gives a cursor on the first row to run, or null when none is left.
	 */
	private Cursor nextRow() {
		Cursor cursor = getContentResolver().query(DownloadQueueContract.CONTENT_URI, null, "control = ?",
				new String[] { "0" }, "_id");
		if (cursor == null) {
			return null;
		}
		// Walks the control-0 rows in _id order and returns the cursor positioned on the first one
		// whose status isCompletedStatus rejects.
		while (cursor.moveToNext()) {
			if (!DownloadQueueContract.isCompletedStatus(cursor.getInt(cursor.getColumnIndex("status")))) {
				return cursor;
			}
		}
		cursor.close();
		return null;
	}

	private void download(Cursor row) {
		Uri rowUri = Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + row.getLong(row.getColumnIndex("_id")));
		String path = row.getString(row.getColumnIndex("_data"));
		ContentValues values = new ContentValues();
		// _data is null only on a row's first run, so the path is built from the hint once and
		// kept for later retries.
		if (path == null) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mp3_music_download/"
					+ row.getString(row.getColumnIndex("hint"));
			values.put("_data", path);
		}
		// Resetting current_bytes shows a retried row starting from zero rather than from its last
		// count.
		values.put("status", STATUS_RUNNING);
		values.put("current_bytes", 0);
		getContentResolver().update(rowUri, values, null, null);

		int status;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(row.getString(row.getColumnIndex("uri"))).openConnection();
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				status = save(rowUri, connection, new File(path));
			} else if (DownloadQueueContract.isErrorStatus(code)) {
				status = code;
			} else {
				// Any other answer would leave the row incomplete, to be fetched again and again.
				status = code >= 300 && code < 400 ? STATUS_UNHANDLED_REDIRECT : STATUS_UNHANDLED_HTTP_CODE;
			}
		} catch (IOException e) {
			status = STATUS_HTTP_DATA_ERROR;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// A stopped row keeps status 192, and DownloadActivity shows it as "Paused" through its
		// control.
		if (status == STOPPED) {
			return;
		}
		values = new ContentValues();
		values.put("status", status);
		values.put("lastmod", System.currentTimeMillis());
		getContentResolver().update(rowUri, values, null, null);
		// Only success adds a row to the downloaded table, with the path and track fields copied
		// from the queue row.
		if (status == STATUS_SUCCESS) {
			values = new ContentValues();
			values.put("mimetype", row.getString(row.getColumnIndex("mimetype")));
			values.put("_data", path);
			values.put("uri", row.getString(row.getColumnIndex("uri")));
			values.put("lastmod", System.currentTimeMillis());
			values.put("title", row.getString(row.getColumnIndex("title")));
			values.put("artist", row.getString(row.getColumnIndex("artist")));
			values.put("album", row.getString(row.getColumnIndex("album")));
			getContentResolver().insert(DownloadedContract.CONTENT_URI, values);
		}
		sendBroadcast(new Intent(DOWNLOAD_COMPLETE));
	}

	/**
	 * Writes the answer's body to file, keeping the row's byte counts up to date.
	 */
	private int save(Uri rowUri, HttpURLConnection connection, File file) {
		OutputStream out;
		try {
			// Creates the missing folders, such as mp3_music_download, before the file is opened.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
		} catch (IOException e) {
			return STATUS_FILE_ERROR;
		}
		try (InputStream in = connection.getInputStream()) {
			// The content length is -1 when the answer gives none; it is stored as it is.
			long total = connection.getContentLengthLong();
			long current = 0;
			ContentValues values = new ContentValues();
			values.put("total_bytes", total);
			getContentResolver().update(rowUri, values, null, null);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				try {
					out.write(buffer, 0, count);
				} catch (IOException e) {
					return STATUS_FILE_ERROR;
				}
				current += count;
				values.put("current_bytes", current);
				// One provider update per buffer of at most 8192 bytes keeps the list's "Running"
				// line current.
				getContentResolver().update(rowUri, values, null, null);
				// Checked after every write, so a pause or delete takes effect within one buffer.
				if (!stillWanted(rowUri)) {
					return STOPPED;
				}
			}
			// A short body counts as a data error only when the length was known. With total 5000
			// and current 4096 the result is 495. With total -1 any body is a success.
			return total >= 0 && current < total ? STATUS_HTTP_DATA_ERROR : STATUS_SUCCESS;
		} catch (IOException e) {
			return STATUS_HTTP_DATA_ERROR;
		} finally {
			// Closes the file on every return, including STOPPED and the error paths.
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * False once the row is paused or gone.
	 */
	private boolean stillWanted(Uri rowUri) {
		// Reads only the control column of this row.
		Cursor cursor = getContentResolver().query(rowUri, new String[] { "control" }, null, null, null);
		if (cursor == null) {
			return false;
		}
		try {
			// An empty cursor means the row was deleted, and that also stops the download.
			return cursor.moveToFirst() && cursor.getInt(0) == 0;
		} finally {
			cursor.close();
		}
	}
}
