/*
 * A mutable holder with public fields, set one by one by a source and read when a result is played
 * or added to the queue.
 */
package com.ralvatra.battlemusic.bonebh.search;

/**
 * One search result. url is the song's link (a playable link for "ttdt", its page for
 * "hulkshare"), and source names the site it came from.
 */
public class Song {
	public String url;
	public String title;
	public String artist;
	public String album;
	public String extra;
	public String source;
	public String size;
}
