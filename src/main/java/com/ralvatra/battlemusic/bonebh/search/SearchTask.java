/*
 * Runs a song search in the background for the source given at construction, "ttdt" or
 * "hulkshare", and streams the results to a SearchListener. Each Song is published as its own
 * progress update, followed by a single PageLinks. onProgressUpdate then routes each update by its
 * runtime type. onSearchFinished receives true for any result other than 1.
 */
package com.ralvatra.battlemusic.bonebh.search;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvatra.battlemusic.bonebh.support.SongUrls;

import java.util.List;

public class SearchTask extends AsyncTask<String, Object, Integer> {
	private SearchListener listener = null;
	
        private Context context;
        private String source;
	public SearchTask(SearchListener listener, String source, Context context) {
		this.context=context;
		this.listener = listener;
                this.source=source;
	}

	/**
	 * Leaves source null, so runSearch matches neither branch and returns -1.
	 */
	public SearchTask(SearchListener listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return runSearch(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleResult(result);
	}

	/**
	 * params[0] decides how params[1] is read. "1" treats it as a query and builds a search URL
	 * from it. "2" treats it as a ready URL, such as a page link. Any other value returns 0 at
	 * once.
	 */
	protected Integer runSearch(String params[]) {
		String searchType = params[0];
		List<Song> results=null;
		if ("ttdt".equals(source)) {
		String request = null;
		if (searchType.equals("1"))
			request = SongUrls.buildYiyinSearchUrl(params[1]);
		else if (searchType.equals("2"))
			request = params[1];
		else {
			return 0;
		}
		SongParser songParser = new SongParser();
		results = songParser.searchSongs(request);
		// An empty result returns -1 before any page links are published.
		if (results == null || results.size() < 1)
			return -1;
		for (Song song : results)
			publishProgress(song);

		PageLinks pagelinks = songParser.getLinks(request);
		publishProgress(pagelinks);
		}else if ("hulkshare".equals(source)) {
			String request;
			if (searchType.equals("1"))
				request = SongUrls.buildHulkshareSearchUrl(params[1]);
			else if (searchType.equals("2"))
				request = params[1];
			else
				return 0;
			HulkshareSource hulkshareSource=new HulkshareSource(this);
			results=hulkshareSource.searchSongs(request);
			if (results == null || results.size() == 0) return -1;
			for (Song song:results){
				publishProgress(song);
			}
			PageLinks pagelinks=hulkshareSource.getLinks(request);
			publishProgress(pagelinks);
		}

		if (results == null || results.size() == 0)
			return -1;

		else
			return 1;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onSearchStart();
	}

	@Override
	protected void onProgressUpdate(Object objects[]) {
		// Songs and PageLinks both arrive as Object, so the runtime type picks the callback;
		// updates of any other type are ignored.
		if (listener != null)
			if (Song.class.isInstance(objects[0]))
				listener.onSongFound((Song) objects[0]);
			else if (PageLinks.class.isInstance(objects[0]))
				listener.onPageLinks((PageLinks) objects[0]);
	}

	protected void handleResult(Integer result) {
		if (listener != null)
			listener.onSearchFinished(result != 1);
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	public static String extractBetween(String s, String s1, String s2) {
		return extractBetween(s, 0, s1, s2);
	}

	/**
	 * Finds s1 at or after index i and returns the text between it and the next s2. It returns
	 * null if either one is missing. Example: s "a[b]c", s1 "[", s2 "]" gives j=1, k=2, l=3, so
	 * the result is "b".
	 */
	public static String extractBetween(String s, int i, String s1, String s2) {
		String s3 = null;
		int j = s.indexOf(s1, i);

		if (j >= 0) {
			int k = j + s1.length();
			int l = s.indexOf(s2, k);
			if (l >= 0)
				s3 = s.substring(k, l);
		}
		return s3;
	}
}
