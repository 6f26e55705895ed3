/*
 * Handles a dialog for the download row activity.selectedId. Option 0 deletes any file already
 * written and replaces the row with a new one carrying the same source and song details. Option 1
 * deletes the file and the row.
 */
package com.ralvatra.battlemusic.bonebh;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.ralvatra.battlemusic.bonebh.data.DownloadQueueContract;
import com.ralvatra.battlemusic.bonebh.support.Logger;

import java.io.File;

class DownloadRetryListener implements DialogInterface.OnClickListener {
	final DownloadActivity activity;
	
	DownloadRetryListener(DownloadActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// On an empty cursor, moveToFirst leaves the position after the last row, so nothing
			// happens when the row is already gone.
			Cursor find_cursor = activity.getContentResolver().query(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + activity.selectedId), null, null, null, null);
			if (find_cursor != null) {
				find_cursor.moveToFirst();
				
				if (!find_cursor.isAfterLast()) {
					try {
						String destination = find_cursor.getString(find_cursor.getColumnIndex("_data"));
						if (destination != null) {
							File file = new File(destination);
							if (file.exists() && file.isFile()) {
								file.delete();
							}
						}
						
						// re-queue the same download as a fresh entry
						ContentValues values = new ContentValues();
						values.put("uri", find_cursor.getString(find_cursor.getColumnIndex("uri")));
						values.put("hint", find_cursor.getString(find_cursor.getColumnIndex("hint")));	
						values.put("mimetype", find_cursor.getString(find_cursor.getColumnIndex("mimetype")));	
						values.put("control", 0);
						
						values.put("title", find_cursor.getString(find_cursor.getColumnIndex("title")));
						values.put("artist", find_cursor.getString(find_cursor.getColumnIndex("artist")));	
						values.put("album", find_cursor.getString(find_cursor.getColumnIndex("album")));	
						
						// All values are read before this delete, so the new row is built from the
						// old row's data. The insert targets the base content URI rather than the
						// row's, so it adds a row instead of updating one.
						activity.getContentResolver().delete(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + activity.selectedId), null, null);
						activity.getContentResolver().insert(DownloadQueueContract.CONTENT_URI, values);
					} catch (Exception e) {
						// Any failure while reading, deleting or inserting is logged, and the
						// dialog action ends there.
						Logger.logError("MuzicWizard", e.toString());
					} finally {
						find_cursor.close();
					}
					
				}
			}
			
			break;
			
		case 1:
			Cursor cursor = activity.getContentResolver().query(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + activity.selectedId), null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				
				if (!cursor.isAfterLast()) {
					String destination = cursor.getString(cursor.getColumnIndex("_data"));
					if (destination != null) {
						File file = new File(destination);
						if (file.exists() && file.isFile()) {
							file.delete();
						}
					}
					
					activity.getContentResolver().delete(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + activity.selectedId), null, null);
				}
				cursor.close();
			}
			
			break;
		}
	}
}
