/*
 * Runs a keyword search through a SearchTask, which reports back through the SearchListener
 * methods: the page links, each song found, then the finish. Tapping a result stores it in
 * selectedSong and shows a Play/Download dialog. The chosen action goes through a LinkTask, whose
 * onLink either inserts a row into the download queue or starts StreamStarterActivity with the
 * song's extras, depending on downloadMode. The banner's refresh is started in onResume and
 * cancelled in onPause. A connectivity receiver is registered for the life of the activity.
 */
package com.ralvatra.battlemusic.bonebh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvatra.battlemusic.bonebh.data.DownloadQueueContract;
import com.ralvatra.battlemusic.bonebh.search.LinkListener;
import com.ralvatra.battlemusic.bonebh.search.LinkTask;
import com.ralvatra.battlemusic.bonebh.search.PageLinks;
import com.ralvatra.battlemusic.bonebh.search.SearchListener;
import com.ralvatra.battlemusic.bonebh.search.SearchTask;
import com.ralvatra.battlemusic.bonebh.search.Song;

/**
 * The launcher: searches songs and offers to play or download a result.
 */
public class SearchActivity extends Activity implements SearchListener, LinkListener {
	/**
	 * Refreshes the banner while the screen is shown.
	 */
	static AdRefreshHandler adRefreshHandler;

	Context context;
	EditText searchInput;
	SearchResultAdapter adapter;
	AlertDialog optionDialog;
	ProgressDialog progressDialog;
	SearchTask searchTask;
	LinkTask linkTask;
	Song selectedSong;
	String keyword;
	int pageIndex = 0;
	/**
	 * Passed to every new SearchTask as the source to query.
	 */
	String searchSource = "ttdt";
	/**
	 * True while a link task for playing is running.
	 */
	boolean busy = false;
	/**
	 * Whether the next link goes to the download queue instead of the player.
	 */
	boolean downloadMode = false;

	private NetworkChangeReceiver networkReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		context = this;
		searchInput = (EditText) findViewById(R.id.SearchInput);
		findViewById(R.id.SearchBtn).setOnClickListener(new SearchButtonListener(this));
		findViewById(R.id.MoreBtn).setOnClickListener(new SearchClickListener(this));
		findViewById(R.id.DownloadsBtn).setOnClickListener(view -> startActivity(new Intent(this, DownloadActivity.class)));

		adapter = new SearchResultAdapter(this);
		ListView songList = (ListView) findViewById(R.id.SongList);
		songList.setAdapter(adapter);
		// The song is stored before the shared dialog is shown, so the dialog's listener acts on
		// the row that was tapped.
		songList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
			selectedSong = adapter.getSongAt(position);
			optionDialog.show();
		});
		// Built once and reused for every tap, since the songs it offers actions for come from
		// selectedSong.
		optionDialog = new AlertDialog.Builder(this)
				.setItems(new String[] { "Play", "Download" }, new SearchDialogListener(this))
				.create();

		BannerAd banner = new BannerAd(this);
		adRefreshHandler = new AdRefreshHandler(banner.getAdView());
		networkReceiver = new NetworkChangeReceiver(this);
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refresh runs only between resume and pause; AdsTest checks that pausing leaves no
		// refresh message queued and resuming queues one again.
		adRefreshHandler.startRefresh();
	}

	@Override
	protected void onPause() {
		adRefreshHandler.cancelRefresh();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	/**
	 * Clearing the list and notifying first means results from a new search never mix with the
	 * previous ones; the task's first argument is passed as "1".
	 */
	void startSearchTask(String keyword) {
		adapter.songs.clear();
		adapter.notifyDataSetChanged();
		searchTask = new SearchTask(this, searchSource, this);
		searchTask.execute("1", keyword);
	}

	public void onSearchStart() {
		if (progressDialog != null)
			progressDialog.show();
	}

	public void onPageLinks(PageLinks links) {
		adapter.pageLinks = links;
	}

	public void onSongFound(Song song) {
		adapter.addSong(song);
	}

	public void onSearchFinished(boolean failed) {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (failed)
			Toast.makeText(context, "search failed", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Both the activity's start and LinkListener's: the screen is busy while the link task runs.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Recomputed on each start from the link task's status, so busy stays true only while that
		// task is actually running.
		busy = linkTask != null && linkTask.getStatus() == AsyncTask.Status.RUNNING;
	}

	/**
	 * downloadMode picks the branch, and selectedSong must still hold the song whose link was
	 * fetched.
	 */
	public void onLink(String url) {
		if (downloadMode) {
			ContentValues values = new ContentValues();
			values.put("uri", url);
			// Characters that file names cannot hold become underscores, so a title of "AC/DC:
			// Live?" gives the hint "AC_DC_ Live_.mp3".
			values.put("hint", selectedSong.title.replaceAll("[\\\\/:*?\"<>|]", "_") + ".mp3");
			values.put("mimetype", "audio/mpeg");
			values.put("title", selectedSong.title);
			values.put("artist", selectedSong.artist);
			values.put("album", selectedSong.album);
			// Control 0 is what makes DownloadService's queue query pick the row up.
			values.put("control", 0);
			getContentResolver().insert(DownloadQueueContract.CONTENT_URI, values);
			Toast.makeText(context, "added to the download queue", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, StreamStarterActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("song", selectedSong.title);
			intent.putExtra("artist", selectedSong.artist);
			intent.putExtra("album", selectedSong.album);
			intent.putExtra("lyricurl", "");
			// An empty song list with position 0, alongside the stream extras.
			intent.putExtra("songlist", new long[0]);
			intent.putExtra("position", 0);
			startActivity(intent);
		}
	}

	/**
	 * Clears busy whether the link task succeeded or failed.
	 */
	public void onFinished(boolean failed) {
		busy = false;
		if (failed)
			Toast.makeText(context, "could not get the song's link", Toast.LENGTH_SHORT).show();
	}
}
