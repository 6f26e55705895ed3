/*
 * Loads the next page of results. With a network it starts the ad refresh, then runs a SearchTask
 * with "2" and the adapter's nextUrl; with no network it shows a toast.
 */
package com.ralvatra.battlemusic.bonebh;

import android.view.View;
import android.widget.Toast;

import com.ralvatra.battlemusic.bonebh.search.SearchTask;
import com.ralvatra.battlemusic.bonebh.support.HttpUtil;

class SearchClickListener implements View.OnClickListener {
	final SearchActivity activity;
	
	SearchClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int type = HttpUtil.getNetworkType(activity);
		// A network type of 0 counts as no network, and nothing happens when the adapter has not
		// been created yet.
		if (type != 0) {
			
			if (activity.adapter != null) {
				activity.adapter.notifyDataSetChanged();
				SearchActivity.adRefreshHandler.startRefresh();
				activity.searchTask = new SearchTask(activity, activity.searchSource, activity);
				activity.searchTask.execute("2", activity.adapter.pageLinks.nextUrl);
			}
			
		} else {
			Toast.makeText(activity.context, "no network", Toast.LENGTH_SHORT).show();
		}
	}
}
