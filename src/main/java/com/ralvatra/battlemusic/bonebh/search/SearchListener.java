/*
 * Callbacks a SearchTask delivers on the UI thread as a search starts, yields songs and page
 * links, and finishes.
 */
package com.ralvatra.battlemusic.bonebh.search;

public interface SearchListener {
	public void onSearchStart();

	public void onPageLinks(PageLinks links);

	public void onSongFound(Song song);

	public void onSearchFinished(boolean flag);
}
