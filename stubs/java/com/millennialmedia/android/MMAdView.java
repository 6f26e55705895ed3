/*
 * Stand-in for the Millennial Media ad SDK, which no package registry serves. No ad network is
 * here: it holds only the members that the app calls, and it serves no ad.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A banner placement: an empty grey layout of the size it is given.
 */
public class MMAdView extends LinearLayout implements MMAd {
	private String apid;
	private int width;
	private int height;

	public MMAdView(Context context) {
		super(context);
		// A plain grey slot, so that the banner's place shows.
		setBackgroundColor(0xFFE0E0E0);
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Asks for an ad; with no ad network here, none is shown.
	 */
	public void getAd() {
	}
}
