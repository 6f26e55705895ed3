package com.ralvatra.battlemusic.bonebh.support;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that removes the activity's managed dialog with id 10000, so the activity
 * no longer keeps that dialog for reuse.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

	final Activity activity;

	DismissDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(10000);
	}

}
