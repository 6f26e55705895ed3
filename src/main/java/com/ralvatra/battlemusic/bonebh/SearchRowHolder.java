package com.ralvatra.battlemusic.bonebh;

import android.widget.TextView;

/**
 * Cached row views, kept as the row's tag so the findViewById lookups run once per inflated row.
 */
class SearchRowHolder {
	/** row number */
	TextView rowNoView;
	/** the view of song */
	TextView songView;
	/** the view of artist */
	TextView artistView;
	/** the view of album */
	TextView albumView;
	/** the view of song size */
	TextView sizeView;
}
