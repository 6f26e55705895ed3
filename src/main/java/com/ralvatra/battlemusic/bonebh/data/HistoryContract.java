package com.ralvatra.battlemusic.bonebh.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only the history content URI; the _id column name comes from BaseColumns.
 */
public class HistoryContract implements BaseColumns {
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.ralvatra.battlemusic.bonebh.history/history");
	
}
