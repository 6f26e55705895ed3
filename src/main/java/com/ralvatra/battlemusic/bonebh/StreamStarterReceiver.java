/*
 * Ends the stream start screen. On playback-complete it shows an error toast and closes. On any
 * other action it starts playback, either the song list from the given position or the current
 * stream, then opens the player with the same extras and closes.
 */
package com.ralvatra.battlemusic.bonebh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvatra.battlemusic.bonebh.service.PlaybackController;
import com.ralvatra.battlemusic.bonebh.support.Logger;

class StreamStarterReceiver extends BroadcastReceiver {
	final StreamStarterActivity activity;
	
	StreamStarterReceiver(StreamStarterActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		// Any exception ends in the fail-to-start toast, and the activity closes.
		try {
			String errorstr;
			if (intent.getAction().equals("com.ralvatra.battlemusic.bonebhplaybackcomplete")) {
				// With errorOccurred set the toast reads "error"; otherwise the fail-to-start
				// string is shown.
				if (StreamStarterActivity.errorOccurred) {
					errorstr = "error";
				} else {
					errorstr = activity.getString(R.string.fail_to_start_stream);
				}
				Toast.makeText(activity, errorstr, Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				Bundle bundle = activity.getIntent().getExtras();
				// A null songlist throws here, so a request without one never reaches play or
				// startPlayer.
				long[] list = bundle.getLongArray("songlist");
				Logger.logError("TTT", "songList.length---" + list.length + "---------position---------");
				if (list.length > 0) {
					int position = bundle.getInt("position");
					PlaybackController.playAll(activity.getApplicationContext(), list, position, false);
				} else {
					PlaybackController.service.play();
				}
				
				PlayerActivity.startPlayer(activity, bundle.getString("url"), 
						bundle.getString("song"), 
						bundle.getString("artist"), 
						bundle.getString("album"), 
						bundle.getString("lyricurl"));
				activity.finish();
			}
		} catch (Exception e) {
			Toast.makeText(activity, R.string.fail_to_start_stream, Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}
}
