/*
 * Filled by a source's getLinks, then kept on the result adapter through
 * SearchActivity.onPageLinks.
 */
package com.ralvatra.battlemusic.bonebh.search;

/**
 * The links to the pages before and after a search page; null where there is none.
 */
public class PageLinks {
	public String previousUrl;
	public String nextUrl;
}
