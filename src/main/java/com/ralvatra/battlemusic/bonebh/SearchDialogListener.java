/*
 * Acts on the option dialog for activity.selectedSong. Both options cancel any running LinkTask
 * and start a new one with the song's url and source, option 0 with downloadMode false and option
 * 1 with it true.
 */
package com.ralvatra.battlemusic.bonebh;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.ralvatra.battlemusic.bonebh.search.LinkTask;

class SearchDialogListener implements DialogInterface.OnClickListener {
	final SearchActivity activity;
	
	SearchDialogListener(SearchActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// Option 0 is ignored while the activity is busy, whereas option 1 always starts.
			if (!activity.busy) {
				if (activity.linkTask != null) {
					activity.linkTask.cancel(true);
					activity.linkTask.cancelRequest();
				}
				activity.linkTask = new LinkTask(activity);
				// From Honeycomb on, executeOnExecutor with the thread pool lets the task run
				// alongside other AsyncTasks instead of waiting behind them on the serial
				// executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					activity.linkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.selectedSong.url, activity.selectedSong.source);
				else
					activity.linkTask.execute(activity.selectedSong.url, activity.selectedSong.source);
				activity.downloadMode = false;
			}
			break;
		case 1:
			if (activity.linkTask != null) {
				activity.linkTask.cancel(true);
				activity.linkTask.cancelRequest();
			}
			
			activity.linkTask = new LinkTask(activity);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				activity.linkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.selectedSong.url, activity.selectedSong.source);
			else
				activity.linkTask.execute(activity.selectedSong.url, activity.selectedSong.source);
			activity.downloadMode = true;
			break;
		}
	}
}
