/*
 * Handles the two options of a dialog for the download row activity.selectedId. Option 0 sets that
 * row's control column to 1, and option 1 deletes its downloaded file and then the row.
 */
package com.ralvatra.battlemusic.bonebh;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.ralvatra.battlemusic.bonebh.data.DownloadQueueContract;

import java.io.File;

class DownloadStartListener implements DialogInterface.OnClickListener {
	final DownloadActivity activity;
	
	DownloadStartListener(DownloadActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Same update as the pause dialog's first option but with control 1, so the two dialogs
		// switch the same column between 0 and 1.
		case 0:
			ContentValues values = new ContentValues();
			values.put("control", 1);
			
			activity.getContentResolver().update(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + activity.selectedId), values, null, null);
			break;
			
		case 1:
			Cursor cursor = activity.getContentResolver().query(Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + activity.selectedId), null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				
				// The row is deleted only if the query found it, and its file is deleted first
				// only when the path names an existing regular file.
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
