/*
 * Shows a waiting screen and binds to the playback service through a StreamServiceConnection,
 * which handles the stream start. errorOccurred is static and shared with PlaybackService, which
 * sets it on a player error. Each new start clears it. onDestroy undoes the receiver registration,
 * if one was made, and the binding.
 */
package com.ralvatra.battlemusic.bonebh;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.ralvatra.battlemusic.bonebh.service.PlaybackController;

/**
 * Shows "starting" while the stream named by its extras opens, then hands over to the player.
 */
public class StreamStarterActivity extends Activity {
	/**
	 * Set by the playback service when the player reports an error.
	 */
	public static boolean errorOccurred = false;

	StreamStarterReceiver completeReceiver = new StreamStarterReceiver(this);

	private ServiceConnection connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stream_starter);
		// Cleared on every start, so an error from an earlier stream does not count against this
		// one.
		errorOccurred = false;
		connection = PlaybackController.bindToService(this, new StreamServiceConnection(this));
	}

	@Override
	protected void onDestroy() {
		// The receiver is not registered in onCreate, so it may not be registered at all; Android
		// throws IllegalArgumentException when unregistering an unknown receiver, and that case is
		// ignored here.
		try {
			unregisterReceiver(completeReceiver);
		} catch (IllegalArgumentException notRegistered) {
		}
		if (connection != null) {
			unbindService(connection);
		}
		super.onDestroy();
	}
}
