package com.ralvatra.battlemusic.bonebh.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the content URI of the downloaded-songs table served by DownloadedProvider, whose last
 * path segment names the table.
 */
public class DownloadedContract implements BaseColumns {
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.ralvatra.battlemusic.bonebh.mdd/mdd");
}
