/*
 * Drives streaming playback through StreamStarterActivity, PlaybackService and PlayerActivity,
 * using Robolectric's ShadowMediaPlayer. Setup registers a real PlaybackService's binder for
 * bindService, and it stores the shadow of each new MediaPlayer in media. startStream registers a
 * 5000 ms media item with a chosen preparation delay, launches the starter with the extras it
 * reads and idles the main looper. openPlayer then builds PlayerActivity from the intent the
 * starter launched. The tests check the shown text, the play state through
 * PlaybackController.service, and the closing of activities on completion or failure.
 */
package com.ralvatra.battlemusic.bonebh;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.TextView;

import com.ralvatra.battlemusic.bonebh.service.PlaybackController;
import com.ralvatra.battlemusic.bonebh.service.PlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private static final String URL = "http://music.test/audio/song.mp3";
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowMediaPlayer media;

	@Before
	public void hostBindsThePlaybackService() {
		// Remembers the shadow of the most recently created player, so the failure test can fire
		// its error listener.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
		// Makes any bindService call for PlaybackService receive this created service's binder, so
		// the activities share one service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
				Robolectric.buildService(PlaybackService.class).create().get().onBind(new Intent()));
	}

	private ActivityController<StreamStarterActivity> startStream(String url, int preparationDelayMs) {
		// The media item lasts 5000 ms. A delay of 0 prepares at once, and -1 never finishes
		// preparing, which keeps the starter open until an error is injected.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, preparationDelayMs));
		Intent intent = new Intent(app, StreamStarterActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("song", "Song");
		intent.putExtra("artist", "Artist");
		intent.putExtra("album", "Album");
		intent.putExtra("lyricurl", "");
		intent.putExtra("songlist", new long[0]);
		intent.putExtra("position", 0);
		ActivityController<StreamStarterActivity> starter = Robolectric.buildActivity(StreamStarterActivity.class, intent).setup();
		shadowOf(getMainLooper()).idle();
		return starter;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private PlayerActivity openPlayer() {
		// With no preparation delay, the service is already playing when setup returns, and the
		// starter has finished after launching PlayerActivity.
		ActivityController<StreamStarterActivity> starter = startStream(URL, 0);
		assertTrue(PlaybackController.service.isPlaying());
		assertTrue(starter.get().isFinishing());
		Intent started = shadowOf(starter.get()).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
		// The starter is torn down before the player is built from its intent, so the player
		// receives exactly the extras the starter passed on.
		starter.pause().stop().destroy();
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
		shadowOf(getMainLooper()).idle();
		return player;
	}

	@Test
	public void searchResultStreamsAndThePlayerShowsIt() {
		PlayerActivity player = openPlayer();
		Intent extras = player.getIntent();
		String[] keys = {"url", "song", "artist", "album", "lyricurl"}, values = {URL, "Song", "Artist", "Album", ""};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(values[i], extras.getStringExtra(keys[i]));
		}
		assertEquals("Song", text(player, R.id.PlayerSong));
		assertEquals("Artist", text(player, R.id.PlayerArtist));
		assertEquals("Album", text(player, R.id.PlayerAlbum));
		assertEquals("Playing", text(player, R.id.ViewTitle));
		assertEquals("Pause", text(player, R.id.PlayPauseBtn));
	}

	@Test
	public void playerPausesResumesAndClosesAtTheEnd() {
		PlayerActivity player = openPlayer();
		Button button = player.findViewById(R.id.PlayPauseBtn);
		// After 2100 ms of playback the time reads "0:02 / 0:05": 2.1 s is shown as whole seconds
		// against the 5000 ms duration.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("0:02 / 0:05", text(player, R.id.PlayerTime));
		button.performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(PlaybackController.service.isPlaying());
		assertEquals("Paused", text(player, R.id.ViewTitle));
		assertEquals("Play", button.getText().toString());
		button.performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("Playing", text(player, R.id.ViewTitle));
		assertEquals("Pause", button.getText().toString());
		assertFalse(player.isFinishing());
		// Another 4 s goes past the 5 s end, because about 2.1 s had already played, so completion
		// closes the player.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(player.isFinishing());
	}

	@Test
	public void failuresCloseTheStarterWithAToastAndPlayWithNothingOpenClosesThePlayer() {
		String bad = "http://music.test/audio/bad.mp3";
		// Setting this data source throws an IOException, so the starter shows
		// fail_to_start_stream and finishes without launching the player.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException());
		ActivityController<StreamStarterActivity> starter = startStream(bad, 0);
		assertEquals(app.getString(R.string.fail_to_start_stream), ShadowToast.getTextOfLatestToast());
		assertTrue(starter.get().isFinishing());
		assertNull(shadowOf(starter.get()).getNextStartedActivity());
		starter.pause().stop().destroy();

		// Preparation never finishes here, so the starter stays open until the error listener
		// fires. That error gives an "error" toast and closes the starter without a player.
		starter = startStream(URL, -1);
		assertFalse(starter.get().isFinishing());
		media.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		shadowOf(getMainLooper()).idle();
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		assertTrue(starter.get().isFinishing());
		assertNull(shadowOf(starter.get()).getNextStartedActivity());

		// A player opened without extras after the failure shows Paused, and pressing its button
		// closes it.
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)).setup().get();
		shadowOf(getMainLooper()).idle();
		assertEquals("Paused", text(player, R.id.ViewTitle));
		player.findViewById(R.id.PlayPauseBtn).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(player.isFinishing());
	}
}
