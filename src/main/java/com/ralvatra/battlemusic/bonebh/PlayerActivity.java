/*
 * Displays the current track of the bound PlaybackService and a play/pause button. It redraws when
 * the PlayerReceiver hears the service's broadcasts. On connection it fills in the track fields
 * and play state, then starts a main-thread refresh loop. The loop redraws the elapsed/total time
 * every 500 ms while playing and stops queuing itself once playback stops. Every call goes through
 * PlaybackController.service, so the screen depends on the binding made in onCreate having
 * connected.
 */
package com.ralvatra.battlemusic.bonebh;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.ralvatra.battlemusic.bonebh.service.PlaybackController;
import com.ralvatra.battlemusic.bonebh.service.PlaybackService;
import com.ralvatra.battlemusic.bonebh.support.TitleBar;

/**
 * Shows the playing track with play/pause and its times.
 */
public class PlayerActivity extends Activity implements ServiceConnection {
	/**
	 * The only message the refresh handler sends; removeMessages uses it to drop a pending
	 * refresh.
	 */
	private static final int REFRESH = 1;

	boolean trackChanged = false;

	private TitleBar titleBar;
	private TextView songView;
	private TextView artistView;
	private TextView albumView;
	private TextView timeView;
	private Button playButton;
	private PlayerReceiver receiver;
	private ServiceConnection connection;
	/**
	 * Runs on the main looper because refreshNow touches views; every message, whatever its code,
	 * leads to one refresh.
	 */
	private final Handler refreshHandler = new Handler(Looper.getMainLooper(), msg -> {
		refreshNow();
		return true;
	});

	/**
	 * Packs the track into the "url", "song", "artist", "album" and "lyricurl" extras and starts
	 * this activity.
	 */
	public static void startPlayer(Context context, String url, String song, String artist, String album, String lyricurl) {
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("song", song);
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("lyricurl", lyricurl);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		titleBar = new TitleBar(this);
		titleBar.setBackListener(view -> finish());
		songView = (TextView) findViewById(R.id.PlayerSong);
		artistView = (TextView) findViewById(R.id.PlayerArtist);
		albumView = (TextView) findViewById(R.id.PlayerAlbum);
		timeView = (TextView) findViewById(R.id.PlayerTime);
		playButton = (Button) findViewById(R.id.PlayPauseBtn);
		// The click reads PlaybackController.service, which is set only once the binding has
		// connected.
		playButton.setOnClickListener(view -> {
			if (PlaybackController.service.isPlaying()) {
				PlaybackController.service.pause();
			} else {
				PlaybackController.service.play();
				// Playing needs a fresh refresh because refreshNow stops queuing itself while
				// nothing plays; a 1 ms delay redraws almost at once.
				queueNextRefresh(1L);
			}
		});

		receiver = new PlayerReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(PlaybackService.META_CHANGED);
		filter.addAction(PlaybackService.PLAYBACK_COMPLETE);
		filter.addAction(PlaybackService.PLAYSTATE_CHANGED);
		filter.addAction(PlaybackService.ASYNC_OPEN_COMPLETE);
		filter.addAction(PlaybackService.PLAYBACK_NO_SONG);
		registerReceiver(receiver, filter);
		// Passing this routes the connection callbacks to onServiceConnected below, which runs
		// after PlaybackController.service has been set. The result is null when binding failed,
		// hence the check in onDestroy.
		connection = PlaybackController.bindToService(this, this);
	}

	@Override
	protected void onDestroy() {
		// Drops a queued refresh so that refreshNow cannot run after the views are gone.
		refreshHandler.removeMessages(REFRESH);
		unregisterReceiver(receiver);
		if (connection != null) {
			unbindService(connection);
		}
		super.onDestroy();
	}

	/**
	 * The first point at which the service is reachable, so the initial track, play state and time
	 * are drawn here.
	 */
	public void onServiceConnected(ComponentName className, IBinder binder) {
		updateTrackInfo();
		updatePlayState();
		queueNextRefresh(1L);
	}

	public void onServiceDisconnected(ComponentName className) {
	}

	void updateTrackInfo() {
		songView.setText(PlaybackController.service.getTrackName());
		artistView.setText(PlaybackController.service.getArtistName());
		albumView.setText(PlaybackController.service.getAlbumName());
		trackChanged = false;
	}

	void updatePlayState() {
		boolean playing = PlaybackController.service.isPlaying();
		titleBar.setTitle(playing ? "Playing" : "Paused");
		playButton.setText(playing ? "Pause" : "Play");
	}

	/**
	 * Removing first keeps at most one refresh pending, so repeated calls never stack up parallel
	 * loops.
	 */
	void queueNextRefresh(long delay) {
		refreshHandler.removeMessages(REFRESH);
		refreshHandler.sendEmptyMessageDelayed(REFRESH, delay);
	}

	/**
	 * Shows the elapsed and total time, and queues the next refresh while playing.
	 */
	private void refreshNow() {
		timeView.setText(formatTime(PlaybackController.service.position()) + " / "
				+ formatTime(PlaybackController.service.duration()));
		if (PlaybackController.service.isPlaying()) {
			// Re-queuing only while playing is what ends the loop on pause or completion.
			queueNextRefresh(500L);
		}
	}

	/**
	 * Integer division truncates, so 125400 ms gives 125 s and shows "2:05"; the seconds are
	 * zero-padded to two digits.
	 */
	private static String formatTime(long millis) {
		long seconds = millis / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
