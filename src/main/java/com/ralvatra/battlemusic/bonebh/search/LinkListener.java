/*
 * Callbacks a LinkTask delivers on the UI thread: start, resolved link, and finish.
 */
package com.ralvatra.battlemusic.bonebh.search;

public interface LinkListener {
	public void onStart();

	public void onLink(String s);

	public void onFinished(boolean flag);
}
