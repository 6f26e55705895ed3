/*
 * Maps player broadcast actions onto the player activity. A track change refreshes the track info
 * and play state and queues a refresh; playback completion or having no song closes the screen; a
 * play state change or an open completion refreshes the play state.
 */
package com.ralvatra.battlemusic.bonebh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerReceiver extends BroadcastReceiver {
	final PlayerActivity activity;
	
	PlayerReceiver(PlayerActivity activity) {
		this.activity = activity;
	}


	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.ralvatra.battlemusic.bonebhmetachanged")) {
			// A track change marks trackChanged before refreshing the views, then calls
			// queueNextRefresh with 1.
			activity.trackChanged = true;
			activity.updateTrackInfo();
			activity.updatePlayState();
			activity.queueNextRefresh(1L);
		} else if (action.equals("com.ralvatra.battlemusic.bonebhplaybackcomplete"))  {
			activity.finish();
		} else if (action.equals("com.ralvatra.battlemusic.bonebhplaystatechanged")) {
			activity.updatePlayState();
		}else if (action.equals("com.ralvatra.battlemusic.bonebh.asyncopencomplete")) {
			activity.updatePlayState();
		}else if (action.equals("com.ralvatra.battlemusic.bonebhplaybacknosong")) {
			activity.finish();
		}
	}
}
