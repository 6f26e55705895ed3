/*
 * On any received broadcast, posts message 0 to the download activity's handler instead of
 * touching the list from the receiver.
 */
package com.ralvatra.battlemusic.bonebh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadCompleteReceiver extends BroadcastReceiver {
	final DownloadActivity activity;
	
	DownloadCompleteReceiver(DownloadActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		activity.handler.sendEmptyMessage(0);
	}
}
