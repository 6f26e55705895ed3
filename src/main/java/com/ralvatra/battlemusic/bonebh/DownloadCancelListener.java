/*
 * Closes the download activity when the view it is attached to is clicked.
 */
package com.ralvatra.battlemusic.bonebh;

import android.view.View;

class DownloadCancelListener implements View.OnClickListener {
	final DownloadActivity activity;
	
	DownloadCancelListener(DownloadActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.finish();
	}
}
