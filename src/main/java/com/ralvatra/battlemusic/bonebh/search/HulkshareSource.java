/*
 * Scans downloaded HTML by plain string search, using SearchTask.extractBetween, rather than
 * parsing it. searchSongs fetches a page, keeps it in lastPage and walks it from one song marker
 * to the next. getLinks then reads the paging links from that same kept text. resolveStreamUrl
 * fetches a song's own page separately. Downloads are given the owning AsyncTask.
 */
package com.ralvatra.battlemusic.bonebh.search;

import android.os.AsyncTask;

import com.ralvatra.battlemusic.bonebh.support.HttpUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads the HTML pages of the "hulkshare" source. Each song of a search page stands as
 * <li class="song"><a href="PAGE">TITLE</a><span class="artist">ARTIST</span></li>, the paging
 * links as <a class="prev" href="URL"> and <a class="next" href="URL">, and a song's page holds
 * its playable link as <a id="download" href="URL">. Call searchSongs before getLinks on the
 * same instance.
 */
public class HulkshareSource {
	private static final String SONG_START = "<li class=\"song\">";

	private final AsyncTask task;

	/**
	 * Shared between calls: searchSongs overwrites it, and getLinks only reads it.
	 */
	private String lastPage = "";

	public HulkshareSource(AsyncTask task) {
		this.task = task;
	}

	public List<Song> searchSongs(String url) {
		List<Song> songs = new LinkedList<>();
		lastPage = HttpUtil.downloadText(url, task);
		// indexOf returns -1 when no song marker is present, so a page without results gives an
		// empty list.
		int start = lastPage.indexOf(SONG_START);
		while (start >= 0) {
			String item = SearchTask.extractBetween(lastPage, start, SONG_START, "</li>");
			// Stops at an item whose closing tag cannot be found, keeping only the songs parsed so
			// far.
			if (item == null)
				break;
			Song song = new Song();
			song.url = SearchTask.extractBetween(item, "href=\"", "\"");
			song.title = SearchTask.extractBetween(item, "\">", "</a>");
			song.artist = SearchTask.extractBetween(item, "<span class=\"artist\">", "</span>");
			song.album = "";
			song.source = "hulkshare";
			songs.add(song);
			// Searching from just past the current marker finds the next song; without the added
			// length the same item would be found forever.
			start = lastPage.indexOf(SONG_START, start + SONG_START.length());
		}
		return songs;
	}

	/**
	 * The links of the page that searchSongs read last.
	 */
	public PageLinks getLinks(String url) {
		PageLinks links = new PageLinks();
		links.previousUrl = SearchTask.extractBetween(lastPage, "<a class=\"prev\" href=\"", "\"");
		links.nextUrl = SearchTask.extractBetween(lastPage, "<a class=\"next\" href=\"", "\"");
		return links;
	}

	/**
	 * Gives null when the page holds no download link.
	 */
	public String resolveStreamUrl(String pageUrl) {
		return SearchTask.extractBetween(HttpUtil.downloadText(pageUrl, task), "<a id=\"download\" href=\"", "\"");
	}
}
