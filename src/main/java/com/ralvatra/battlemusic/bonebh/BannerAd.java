/*
 * Builds a banner ad view sized to the screen, adds it to the activity's AdsView container and
 * requests the first ad, all inside the constructor.
 */
package com.ralvatra.battlemusic.bonebh;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

public class BannerAd {
	private final int leaderWidth = 728;
	private final int leaderHeight = 90;
	private final int mediumWidth = 480;
	private final int mediumHeight = 60;
	private final int smallWidth = 320;
	private final int smallHeight = 50;
	
	MMAdView adView;
	
	/**
	 * Picks the first of 728x90, 480x60 and 320x50 dp that fits the screen width. At density 2.0
	 * and 1080 px wide, 728 dp needs 1456 px and fails, while 480 dp needs 960 px and is chosen.
	 * Exceptions are printed and swallowed, so adView stays null if one is thrown before the view
	 * is created.
	 */
	public BannerAd(Activity parent) {
		try {
			int width;
			int height;
			if (fitsWidth(leaderWidth, parent)) {
				width = leaderWidth;
				height = leaderHeight;
			} else if (fitsWidth(mediumWidth, parent)) {
				width = mediumWidth;
				height = mediumHeight;
			} else {
				width = smallWidth;
				height = smallHeight;
			}
			
			adView = new MMAdView(parent);
			adView.setApid("YOUR_BANNER_APID");
			adView.setId(MMSDK.getDefaultAdId());
			adView.setWidth(width);
			adView.setHeight(height);

			// setWidth and setHeight take the dp values, while LayoutParams need pixels, so both
			// sizes are converted with the display metrics.
			int px_width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, parent.getResources().getDisplayMetrics());
			int px_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, parent.getResources().getDisplayMetrics());
			
			LinearLayout container = (LinearLayout) parent.findViewById(R.id.AdsView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px_width, px_height);
			adView.setLayoutParams(params);
			adView.setGravity(Gravity.CENTER);
			container.addView(adView);

			adView.getAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * Converts size from dp to pixels and compares it with the display width in pixels; an exact
	 * match counts as fitting.
	 */
	protected static boolean fitsWidth(int size, Activity activity) {
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, activity.getResources().getDisplayMetrics());
		return activity.getResources().getDisplayMetrics().widthPixels >= px;
	}
	
	public MMAdView getAdView() {
		return adView;
	}
}
