/*
 * Once the playback service is bound, registers the activity's completeReceiver for the
 * open-complete and playback-complete broadcasts. It then asks the static service to open the
 * stream named in the activity's intent extras.
 */
package com.ralvatra.battlemusic.bonebh;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.ralvatra.battlemusic.bonebh.service.PlaybackController;

class StreamServiceConnection implements ServiceConnection {
	final StreamStarterActivity activity;
	
	StreamServiceConnection(StreamStarterActivity activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName classname, IBinder obj) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralvatra.battlemusic.bonebh.asyncopencomplete");
		filter.addAction("com.ralvatra.battlemusic.bonebhplaybackcomplete");
		// The receiver is registered before openStream, so a completion broadcast sent while the
		// stream opens reaches it.
		activity.registerReceiver(activity.completeReceiver, filter);
		Bundle bundle = activity.getIntent().getExtras();
		PlaybackController.service.openStream(bundle.getString("url"), 
				bundle.getString("song"), 
				bundle.getString("artist"), 
				bundle.getString("album"), 
				bundle.getString("lyricurl"));
	}

	public void onServiceDisconnected(ComponentName classname) {
	}
}
