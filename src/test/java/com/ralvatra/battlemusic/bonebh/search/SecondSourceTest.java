/*
 * Tests SearchTask and LinkTask, with this class serving as both listener types, plus the static
 * helpers from HttpUtil, UrlBuilder and DownloadDialogHelper. The listener callbacks append to
 * events in the order they arrive. A search page therefore reads as its songs, then its PageLinks,
 * then the failed flag, and a link lookup reads as the URL and then the flag. MusicServiceStub
 * serves every request and is started and stopped around each test.
 */
package com.ralvatra.battlemusic.bonebh.search;

import static android.net.ConnectivityManager.*;
import static android.os.Looper.getMainLooper;
import static com.ralvatra.battlemusic.bonebh.support.DownloadDialogHelper.*;
import static com.ralvatra.battlemusic.bonebh.support.HttpUtil.*;
import static com.ralvatra.battlemusic.bonebh.support.UrlBuilder.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import musicservice.MusicServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecondSourceTest implements SearchListener, LinkListener {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shared by both listener roles and cleared before every run, so each list holds the events of
	 * one task only.
	 */
	private final List<Object> events = new ArrayList<>();
	private MusicServiceStub stub;

	public void onSearchStart() {}
	public void onPageLinks(PageLinks links) { events.add(links); }
	public void onSongFound(Song song) { events.add(song); }
	public void onSearchFinished(boolean failed) { events.add(failed); }
	public void onStart() {}
	public void onLink(String url) { events.add(url); }
	public void onFinished(boolean failed) { events.add(failed); }

	@Before
	public void start() throws Exception {
		stub = MusicServiceStub.start();
	}

	@After
	public void stop() {
		stub.stop();
	}

	/**
	 * get waits up to 10 seconds for the background work, and idling the main looper then delivers
	 * the callbacks posted to it before events is returned.
	 */
	private List<Object> run(AsyncTask task, String... params) throws Exception {
		events.clear();
		task.execute(params).get(10, SECONDS);
		shadowOf(getMainLooper()).idle();
		return events;
	}

	private List<Object> search(String type, String query) throws Exception {
		// Type "1" starts a new query for the keyword, and type "2" fetches the page at a nextUrl
		// taken from PageLinks.
		return run(new SearchTask(this, "hulkshare", app), type, query);
	}

	@Test
	public void searchesPagesAndResolvesPlayableLinks() throws Exception {
		List<Object> page = search("1", "battle");
		Song first = (Song) page.get(0);
		assertEquals("hulkshare", first.source);
		int found = 0;
		for (int p = 1; p <= 6; p++) {
			// The last two events of a page are its PageLinks and the false flag, so the songs are
			// everything before them.
			int songs = page.size() - 2;
			assertEquals(false, page.get(songs + 1));
			PageLinks links = (PageLinks) page.get(songs);
			assertEquals(p == 1, links.previousUrl == null);
			found += songs;
			if (links.nextUrl == null)
				break;
			// Every page except the last holds 20 songs: five full pages plus 10 songs gives the
			// expected 110, so six pages are enough.
			assertEquals(20, songs);
			page = search("2", links.nextUrl);
		}
		assertEquals(110, found);

		page = search("1", "Anna Lind");
		// Two songs, the PageLinks and the flag make 4 events, and there is no next page.
		assertEquals(4, page.size());
		assertEquals("Anna Lind", ((Song) page.get(1)).artist);
		assertNull(((PageLinks) page.get(2)).nextUrl);
		// A search with no match reports only failed set to true, with no songs and no PageLinks.
		assertEquals(List.of(true), search("1", "zzz"));

		List<Object> link = run(new LinkTask(this), first.url, "hulkshare");
		assertEquals(false, link.get(1));
		// The resolved link is fetched directly, and its body must be exactly AUDIO_BYTES long.
		assertEquals(MusicServiceStub.AUDIO_BYTES, new URL((String) link.get(0)).openStream().readAllBytes().length);
	}

	@Test
	public void httpHelpers() {
		assertTrue(fetchText("http://music.test/song/0.html").contains(">Battle of the Iron March<"));
		// fetchText returns "" for a missing page or a malformed URL instead of throwing, and
		// downloadText does the same for a null or empty address.
		assertEquals("", fetchText("http://music.test/none"));
		assertEquals("", fetchText("not a url"));
		assertEquals("", downloadText(null, new LinkTask(null)));
		assertEquals("", downloadText("", new LinkTask(null)));

		var connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
		// getNetworkType maps Wi-Fi to 2, mobile to 1 and ethernet to 0, and it also gives 0 when
		// there is no active network.
		for (int[] type : new int[][] { { TYPE_WIFI, 2 }, { TYPE_MOBILE, 1 }, { TYPE_ETHERNET, 0 } }) {
			connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type[0], 0, true, true));
			assertEquals(type[1], getNetworkType(app));
		}
		connectivity.setActiveNetworkInfo(null);
		assertEquals(0, getNetworkType(app));
	}

	@Test
	public void textHelpersAndDownloadDialog() throws Exception {
		// An album of "unknown" or "<Unknown>" is sent empty, and spaces are encoded as "+". An
		// artist of "<unknown>" builds the same URL as an empty one.
		assertTrue(buildAlbumInfoUrl("A B", "unknown").endsWith("&artist=A+B&album="));
		assertTrue(buildAlbumInfoUrl("A B", "<Unknown>").endsWith("&artist=A+B&album="));
		assertTrue(buildArtistInfoUrl("<unknown>").endsWith("&api_key=YOUR_LASTFM_API_KEY&limit=1"));
		assertTrue(buildArtistInfoUrl("<unknown>").equals(buildArtistInfoUrl("")));

		// recodeText restores GBK bytes that were read as ISO-8859-1, and it leaves text that is
		// already correct unchanged, in both Chinese and accented Latin.
		assertEquals("中文", recodeText(new String("中文".getBytes("GBK"), "ISO-8859-1")));
		assertEquals("中文", recodeText("中文"));
		assertEquals("café", recodeText("café"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No dialog is built while downloadUri is null. Once it is set, the positive button starts
		// an ACTION_VIEW intent for that URI, and the negative button only closes the dialog.
		downloadUri = null;
		assertNull(createDownloadDialog(activity));
		downloadUri = Uri.parse("http://music.test/app.apk");
		AlertDialog dialog = (AlertDialog) createDownloadDialog(activity);
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(new Intent(Intent.ACTION_VIEW, downloadUri).filterEquals(shadowOf(activity).getNextStartedActivity()));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}
}
