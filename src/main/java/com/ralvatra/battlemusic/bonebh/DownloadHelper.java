/*
 * Wraps a Context and queries the download queue's content URI, giving every column of every row
 * sorted by _id.
 */
package com.ralvatra.battlemusic.bonebh;

import android.content.Context;
import android.database.Cursor;

import com.ralvatra.battlemusic.bonebh.data.DownloadQueueContract;

/**
 * Reads the download queue for the download manager.
 */
class DownloadHelper {
	final Context context;

	DownloadHelper(Context context) {
		this.context = context;
	}

	/**
	 * All queue rows, oldest first.
	 */
	Cursor getDownloads() {
		// The null projection returns all columns, which DownloadActivity later reads by name
		// (title, status, control and the byte counts).
		return context.getContentResolver().query(DownloadQueueContract.CONTENT_URI, null, null, null, "_id");
	}
}
