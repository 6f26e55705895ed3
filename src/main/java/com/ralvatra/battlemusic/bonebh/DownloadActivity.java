/*
 * Shows the download queue in a two-line list: the title, and a status line built from the row's
 * status, control and byte columns. A tap opens a two-item dialog whose first action depends on
 * the row's state. Dismissing that dialog sends message 0 to the DownloadHandler. A
 * DownloadCompleteReceiver is registered for the service's completion broadcast in onCreate and
 * unregistered in onDestroy. The row cursor is owned by the adapter, so giving it a new cursor or
 * null closes the old one.
 */
package com.ralvatra.battlemusic.bonebh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ralvatra.battlemusic.bonebh.data.DownloadQueueContract;
import com.ralvatra.battlemusic.bonebh.service.DownloadService;
import com.ralvatra.battlemusic.bonebh.support.TitleBar;

/**
 * The download manager: lists the queue with each row's state, and pauses, resumes, retries or
 * deletes a tapped row.
 */
public class DownloadActivity extends Activity implements AdapterView.OnItemClickListener {
	DownloadHandler handler;
	DownloadHelper downloadHelper;
	long selectedId;

	private SimpleCursorAdapter adapter;
	private DownloadCompleteReceiver completeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("Download Manager");
		titleBar.setBackListener(new DownloadCancelListener(this));

		handler = new DownloadHandler(this);
		downloadHelper = new DownloadHelper(this);
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[] { "title", "status" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		// The binder returns false for every view except the second line, so the adapter fills the
		// title itself and only the status text is computed here.
		adapter.setViewBinder((View view, Cursor cursor, int column) -> {
			if (view.getId() != android.R.id.text2) {
				return false;
			}
			((TextView) view).setText(statusText(cursor));
			return true;
		});
		ListView list = (ListView) findViewById(R.id.DownloadList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		showDownloads(downloadHelper.getDownloads());

		completeReceiver = new DownloadCompleteReceiver(this);
		registerReceiver(completeReceiver, new IntentFilter(DownloadService.DOWNLOAD_COMPLETE));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(completeReceiver);
		// changeCursor closes the cursor it replaces, so passing null releases the last queue
		// cursor along with the activity.
		adapter.changeCursor(null);
		super.onDestroy();
	}

	/**
	 * Takes ownership of downloads and closes the cursor it replaces, so callers must not close it
	 * themselves.
	 */
	void showDownloads(Cursor downloads) {
		adapter.changeCursor(downloads);
	}

	/**
	 * The checks run in a fixed order. An error status wins over a paused control, and a paused
	 * row is caught before the running check. For example, status 192 with control 0,
	 * current_bytes 1000 and total_bytes 5000 reads "Running 1000 / 5000 bytes", while the same
	 * row with control 1 reads "Paused".
	 */
	private String statusText(Cursor cursor) {
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		if (DownloadQueueContract.isErrorStatus(status)) {
			return DownloadQueueContract.getStatusMessage(getResources(), status);
		}
		if (DownloadQueueContract.isSuccessStatus(status)) {
			return "Complete";
		}
		// A paused row keeps status 192 in the service, so control must be tested before the
		// running status for the row to show "Paused".
		if (cursor.getInt(cursor.getColumnIndex("control")) == 1) {
			return "Paused";
		}
		if (status == DownloadService.STATUS_RUNNING) {
			return "Running " + cursor.getLong(cursor.getColumnIndex("current_bytes")) + " / "
					+ cursor.getLong(cursor.getColumnIndex("total_bytes")) + " bytes";
		}
		return "Waiting";
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept on the activity, because the dialog's listeners are given only the activity and not
		// the row.
		selectedId = id;
		Cursor cursor = (Cursor) adapter.getItem(position);
		DialogInterface.OnClickListener listener;
		String first;
		// The first item and its listener follow the same order as statusText: errored rows get
		// "Retry", rows with control 1 get "Resume", and all others get "Pause".
		if (DownloadQueueContract.isErrorStatus(cursor.getInt(cursor.getColumnIndex("status")))) {
			first = "Retry";
			listener = new DownloadRetryListener(this);
		} else if (cursor.getInt(cursor.getColumnIndex("control")) == 1) {
			first = "Resume";
			listener = new DownloadPauseListener(this);
		} else {
			first = "Pause";
			listener = new DownloadStartListener(this);
		}
		new AlertDialog.Builder(this)
				.setItems(new String[] { first, "Delete" }, listener)
				.setOnDismissListener(dialog -> handler.sendEmptyMessage(0))
				.show();
	}
}
