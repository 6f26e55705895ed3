/*
 * For any message, reads the current downloads from the activity's helper and passes them to
 * showDownloads.
 */
package com.ralvatra.battlemusic.bonebh;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
	final DownloadActivity activity;
	
	DownloadHandler(DownloadActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		activity.showDownloads(activity.downloadHelper.getDownloads());
	}
}
