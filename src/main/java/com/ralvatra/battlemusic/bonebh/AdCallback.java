/*
 * Declares the six ad lifecycle events that AdListener forwards to an AdManager's callback, each
 * receiving the ad concerned.
 */
package com.ralvatra.battlemusic.bonebh;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;

public interface AdCallback {
	void onAdReady(MMAd ad);
	void onAdFailed(MMAd ad, MMException exception);
	void onAdTapped(MMAd ad);
	void onAdCaching(MMAd ad);
	void onAdOverlayOpened(MMAd ad);
	void onAdOverlayClosed(MMAd ad);
}
