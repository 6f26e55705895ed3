/*
 * Checks SearchActivity against MusicServiceStub: searching, paging with the More button, the row
 * option dialog, and how the list reacts to connectivity broadcasts. Each test starts
 * MusicServiceStub and builds a new activity in setUp, and tearDown stops MusicServiceStub. The
 * helpers wait up to 10 seconds for searchTask or linkTask, then idle the main looper, so results
 * and toasts are in place before the list is read.
 */
package com.ralvatra.battlemusic.bonebh;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.widget.ListView;

import com.ralvatra.battlemusic.bonebh.data.DownloadQueueContract;
import com.ralvatra.battlemusic.bonebh.search.Song;

import musicservice.MusicServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private MusicServiceStub stub;
	private SearchActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		stub = MusicServiceStub.start();
		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		list = activity.findViewById(R.id.SongList);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private void click(int id) throws Exception {
		// Clearing searchTask first shows whether this click started a new task. It is awaited
		// only in that case, because clicks that only show a toast, such as empty input or no
		// network, start none.
		activity.searchTask = null;
		activity.findViewById(id).performClick();
		if (activity.searchTask != null)
			activity.searchTask.get(10, SECONDS);
		shadowOf(getMainLooper()).idle();
	}

	private void search(String keyword) throws Exception {
		activity.searchInput.setText(keyword);
		click(R.id.SearchBtn);
	}

	private void assertRow(int position, String... texts) {
		// Each row view keeps a SearchRowHolder in its tag. The texts are the row number, song,
		// artist and album, in that order.
		SearchRowHolder row = (SearchRowHolder) activity.adapter.getView(position, null, list).getTag();
		assertEquals(texts[0], row.rowNoView.getText().toString());
		assertEquals(texts[1], row.songView.getText().toString());
		assertEquals(texts[2], row.artistView.getText().toString());
		assertEquals(texts[3], row.albumView.getText().toString());
	}

	private void choose(int position, int item) throws Exception {
		// Clicks the row, checks that the latest dialog is the activity's optionDialog with two
		// items, picks item, and waits for the linkTask that the choice starts. Item 0 plays and
		// item 1 queues, as the test below shows.
		list.performItemClick(null, position, position);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog == activity.optionDialog && dialog.isShowing());
		assertEquals(2, dialog.getListView().getCount());
		dialog.getListView().performItemClick(null, item, item);
		activity.linkTask.get(10, SECONDS);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void searchListsNumberedSongsWithPlaceholdersAndToastsEmptyOrNoMatch() throws Exception {
		search("Morning");
		assertEquals(2, list.getCount());
		assertRow(0, "1.", "Quiet River", "Anna Lind", "Morning Light");
		// A song without artist or album shows "Unknown artist" and "Unknown album".
		assertRow(1, "2.", "Morning Coffee", "Unknown artist", "Unknown album");

		// Empty input toasts "can not input null". A query with no match toasts "search failed"
		// and leaves the list empty.
		search("");
		assertEquals("can not input null", ShadowToast.getTextOfLatestToast());
		search("no such song anywhere");
		assertEquals("search failed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
	}

	@Test
	public void moreAppendsTheNextPageOnlyWithANetwork() throws Exception {
		// "battle" matches 110 songs, loaded 50 per page: 50, then 100, then the last 10.
		// Numbering continues across pages, so position 50 shows "51." and position 100 shows
		// "101.".
		search("battle");
		assertEquals(50, list.getCount());
		click(R.id.MoreBtn);
		assertEquals(100, list.getCount());
		assertRow(50, "51.", "Battle of the Shadow Horizon", "The Vanguard", "Last Stand");
		click(R.id.MoreBtn);
		assertEquals(110, list.getCount());
		assertRow(100, "101.", "Battle of the Crimson Dawn", "The Vanguard", "Field of Honor");

		// Without an active network, More only toasts "no network" and keeps the 110 rows.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(R.id.MoreBtn);
		assertEquals("no network", ShadowToast.getTextOfLatestToast());
		assertEquals(110, list.getCount());
	}

	@Test
	public void rowPlaysOrQueuesTheSongDownload() throws Exception {
		search("Anna Lind");
		Song song = activity.adapter.getSongAt(1);
		assertTrue(song.url.endsWith(".mp3"));

		// Item 0 starts StreamStarterActivity with song.url and the song's fields. The missing
		// album is passed as "", with an empty songlist and position 0.
		choose(1, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(StreamStarterActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(song.url.equals(play.getStringExtra("url")));
		assertEquals("Summer Rain", play.getStringExtra("song"));
		assertEquals("Anna Lind", play.getStringExtra("artist"));
		assertEquals("", play.getStringExtra("album"));
		assertEquals(0, play.getLongArrayExtra("songlist").length);
		assertEquals(0, play.getIntExtra("position", -1));

		// Item 1 inserts a queue row whose uri is the song's URL, and the test finds that row by
		// title.
		choose(1, 1);
		assertEquals("added to the download queue", ShadowToast.getTextOfLatestToast());
		Cursor queued = activity.getContentResolver().query(DownloadQueueContract.CONTENT_URI, null, "title=?", new String[] { "Summer Rain" }, null);
		assertTrue(queued.moveToFirst());
		assertTrue(song.url.equals(queued.getString(queued.getColumnIndex("uri"))));
		queued.close();
	}

	@Test
	public void lostNetworkClearsTheListAndClosesTheOptionDialog() throws Exception {
		search("Anna Lind");
		// Opens the option dialog so the test can see whether the broadcasts close it.
		list.performItemClick(null, 0, 0);
		Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		broadcast.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A connected broadcast leaves the two rows and the open dialog in place.
		activity.sendBroadcast(broadcast);
		shadowOf(getMainLooper()).idle();
		assertEquals(2, list.getCount());
		assertTrue(activity.optionDialog.isShowing());

		broadcast.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		// A disconnected broadcast clears the list and dismisses the dialog.
		activity.sendBroadcast(broadcast);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, list.getCount());
		assertFalse(activity.optionDialog.isShowing());
	}
}
