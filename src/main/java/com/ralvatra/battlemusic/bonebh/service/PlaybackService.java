/*
 * Owns one MediaPlayer for the life of the service. It opens a remote stream asynchronously, or a
 * MediaStore audio id synchronously, and reports progress as broadcasts that the screens listen
 * for. The prepared flag guards every player call that needs a prepared player. newTrack makes the
 * first start after an open announce META_CHANGED. The player is released with the service.
 */
package com.ralvatra.battlemusic.bonebh.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;

import com.ralvatra.battlemusic.bonebh.StreamStarterActivity;
import com.ralvatra.battlemusic.bonebh.support.Logger;

/**
 * Plays one track at a time with a MediaPlayer and broadcasts its changes.
 */
public class PlaybackService extends Service {
	/**
	 * Action names of the broadcasts sent below; PlayerActivity registers for all five.
	 */
	public static final String ASYNC_OPEN_COMPLETE = "com.ralvatra.battlemusic.bonebh.asyncopencomplete";
	public static final String PLAYBACK_COMPLETE = "com.ralvatra.battlemusic.bonebhplaybackcomplete";
	public static final String META_CHANGED = "com.ralvatra.battlemusic.bonebhmetachanged";
	public static final String PLAYSTATE_CHANGED = "com.ralvatra.battlemusic.bonebhplaystatechanged";
	public static final String PLAYBACK_NO_SONG = "com.ralvatra.battlemusic.bonebhplaybacknosong";

	private final IBinder binder = new LocalBinder();
	private final MediaPlayer player = new MediaPlayer();
	/**
	 * False after every reset and error, so isPlaying, position and duration answer false or 0
	 * instead of querying an unprepared player.
	 */
	private boolean prepared = false;
	/**
	 * True from an open until the track first starts.
	 */
	private boolean newTrack = false;
	private String trackName;
	private String artistName;
	private String albumName;

	public class LocalBinder extends Binder {
		PlaybackService getService() {
			return PlaybackService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The stream becomes playable only here, after prepareAsync; listeners learn of it through
		// ASYNC_OPEN_COMPLETE.
		player.setOnPreparedListener(mp -> {
			prepared = true;
			sendBroadcast(new Intent(ASYNC_OPEN_COMPLETE));
		});
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener. PLAYBACK_COMPLETE is therefore sent only once, from here.
		player.setOnErrorListener((mp, what, extra) -> {
			prepared = false;
			StreamStarterActivity.errorOccurred = true;
			sendBroadcast(new Intent(PLAYBACK_COMPLETE));
			return true;
		});
		player.setOnCompletionListener(mp -> sendBroadcast(new Intent(PLAYBACK_COMPLETE)));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		player.release();
		super.onDestroy();
	}

	/**
	 * Opens url and prepares it in the background; ASYNC_OPEN_COMPLETE tells when it can play.
	 */
	public void openStream(String url, String song, String artist, String album, String lyricurl) {
		try {
			// Reset must come first, because MediaPlayer accepts a data source only in its idle
			// state.
			reset(song, artist, album);
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			// Setup failures also end with PLAYBACK_COMPLETE, so listeners hear the end without
			// waiting for a prepare that never comes.
			Logger.logError("MuzicWizard", "couldn't open " + url, e);
			sendBroadcast(new Intent(PLAYBACK_COMPLETE));
		}
	}

	/**
	 * Opens the MediaStore audio id at position of list; false when it can't be opened.
	 */
	boolean open(long[] list, int position) {
		try {
			reset(null, null, null);
			// Reading list[position] throws for an out-of-range position, and that falls into the
			// catch below.
			player.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, list[position]));
			// The synchronous prepare returns only when the file is playable, so prepared can be
			// set directly.
			player.prepare();
			prepared = true;
		} catch (Exception e) {
			Logger.logError("MuzicWizard", "couldn't open an audio id", e);
		}
		// Remains false from reset when any step threw.
		return prepared;
	}

	private void reset(String song, String artist, String album) {
		trackName = song;
		artistName = artist;
		albumName = album;
		prepared = false;
		newTrack = true;
		// Puts the player back to idle and forgets the old track, ready for a new data source.
		player.reset();
	}

	public void play() {
		// Playing before a track is ready only broadcasts PLAYBACK_NO_SONG.
		if (!prepared) {
			sendBroadcast(new Intent(PLAYBACK_NO_SONG));
			return;
		}
		player.start();
		// Sends META_CHANGED only on the first start after an open; later resumes send
		// PLAYSTATE_CHANGED alone.
		if (newTrack) {
			newTrack = false;
			sendBroadcast(new Intent(META_CHANGED));
		}
		sendBroadcast(new Intent(PLAYSTATE_CHANGED));
	}

	public void pause() {
		if (prepared && player.isPlaying()) {
			player.pause();
			sendBroadcast(new Intent(PLAYSTATE_CHANGED));
		}
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public String getTrackName() {
		return trackName;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getAlbumName() {
		return albumName;
	}

	/**
	 * In milliseconds; 0 when nothing is open.
	 */
	public long position() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public long duration() {
		return prepared ? player.getDuration() : 0;
	}
}
