/*
 * Watches connectivity broadcasts for the search screen. When the reported network is neither
 * available nor connected, it empties the result list, dismisses an open option dialog and starts
 * the static ad refresh loop.
 */
package com.ralvatra.battlemusic.bonebh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkChangeReceiver extends BroadcastReceiver {
	final SearchActivity activity;
	
	NetworkChangeReceiver(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Both conditions must hold, so a network that is available but not yet connected
			// leaves the results in place.
			if (!info.isAvailable() && !info.isConnected()) {
				if (activity.adapter != null) {
					activity.adapter.songs.clear();
					activity.adapter.notifyDataSetChanged();
				}
				if (activity.optionDialog != null && activity.optionDialog.isShowing()) {
					activity.optionDialog.dismiss();
				}
				
				if (SearchActivity.adRefreshHandler != null) {
					SearchActivity.adRefreshHandler.startRefresh();
				}
			}
		}
	}
}
