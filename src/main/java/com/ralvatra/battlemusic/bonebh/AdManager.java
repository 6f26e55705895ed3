/*
 * Builds an interstitial from an AdBuilder's context, ad id and request, points an AdListener at
 * the new manager, and starts the first fetch before create returns. state and overlayShown are
 * static, so every manager shares them. The remaining fields are per manager.
 */
package com.ralvatra.battlemusic.bonebh;

import com.millennialmedia.android.MMInterstitial;

/**
 * Holds one interstitial made from an AdBuilder; AdListener reports its events here.
 */
public class AdManager {
	/**
	 * See AdListener for the values.
	 */
	static int state = 0;
	static boolean overlayShown = false;

	AdCallback callback;
	boolean autoRefresh = false;
	MMInterstitial interstitial;
	int retryCount = 0;
	int maxRetries = 3;

	/**
	 * Makes the interstitial from the builder and fetches its first ad.
	 */
	static AdManager create(AdBuilder builder) {
		AdManager manager = new AdManager();
		manager.callback = builder.listener;
		manager.interstitial = new MMInterstitial(builder.context);
		manager.interstitial.setApid(builder.apid);
		manager.interstitial.setMMRequest(builder.request);
		// The listener is attached before fetch so that the outcome of the very first request
		// reaches this manager.
		manager.interstitial.setListener(new AdListener(manager));
		manager.interstitial.fetch();
		return manager;
	}
}
