/*
 * Starts a new search from the input box. It hides the soft keyboard, resets paging to the first
 * page with source "ttdt" and runs startSearchTask with the typed keyword, or shows a toast when
 * the box is empty.
 */
package com.ralvatra.battlemusic.bonebh;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

class SearchButtonListener implements View.OnClickListener {
	final SearchActivity activity;
	
	SearchButtonListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
		
		// Resetting pageIndex to 0 makes each button press start from the first page rather than
		// continue an earlier search.
		activity.pageIndex = 0;
		activity.searchSource = "ttdt";
		
		activity.keyword = activity.searchInput.getText().toString();
		
		if (activity.keyword != null && activity.keyword.length() >= 1) {
			// The progress dialog is configured here, with a spinner and taps outside ignored, but
			// this listener does not call show on it.
			activity.progressDialog = new ProgressDialog(activity.context);
			activity.progressDialog.setCanceledOnTouchOutside(false);
			activity.progressDialog.setMessage("Loading...");
			activity.progressDialog.setMax(100);
			activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			activity.startSearchTask(activity.keyword);
		} else {
			Toast.makeText(activity.context, "can not input null", Toast.LENGTH_SHORT).show();
		}
	}
}
