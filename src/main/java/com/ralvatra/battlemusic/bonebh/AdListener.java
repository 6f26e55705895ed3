/*
 * Receives the ad SDK's request events for one AdManager and records each stage in the static
 * AdManager.state, which all instances share. Each event is forwarded to the owner's callback when
 * one is set, and failed requests are fetched again until the owner's retry limit is reached.
 */
package com.ralvatra.battlemusic.bonebh;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;

import com.ralvatra.battlemusic.bonebh.support.Logger;

class AdListener implements RequestListener {
	final AdManager owner;
	
	AdListener(AdManager owner) {
		this.owner = owner;
	}

	/**
	 * After the overlay closes, state becomes 3, and with autoRefresh on a new interstitial fetch
	 * starts at once.
	 */
	@Override
	public void MMAdOverlayClosed(MMAd ad) {
		AdManager.state = 3;
		if (owner.callback != null) {
			owner.callback.onAdOverlayClosed(ad);
		}
		
		// 如果需要自动刷新，则展示完广告后重新请求广告
		if (owner.autoRefresh) {
			owner.interstitial.fetch();
		}
	}


	@Override
	public void MMAdOverlayLaunched(MMAd ad) {
		AdManager.state = 2;
		AdManager.overlayShown = true;
		if (owner.callback != null) {
			owner.callback.onAdOverlayOpened(ad);
		}
	}

	@Override
	public void MMAdRequestIsCaching(MMAd ad) {
		AdManager.state = 0;
		if (owner.callback != null) {
			owner.callback.onAdCaching(ad);
		}
	}

	@Override
	public void onSingleTap(MMAd ad) {
		if (owner.callback != null) {
			owner.callback.onAdTapped(ad);
		}
	}

	@Override
	public void requestCompleted(MMAd ad) {
		Logger.logError("AAA", "mListener requestCompleted");
		// A success resets retryCount, so a later failure gets the full number of retries again.
		AdManager.state = 1;
		owner.retryCount = 0;
		if (owner.callback != null) {
			owner.callback.onAdReady(ad);
		}
	}

	@Override
	public void requestFailed(MMAd ad, MMException exception) {
		Logger.logError("AAA", "arg1-->" + exception.getMessage());
		// With maxRetries 2, the first two failures move retryCount from 0 to 1 and from 1 to 2,
		// each with a refetch. The third failure sets state 4, resets the count and reports
		// onAdFailed.
		if (owner.maxRetries > owner.retryCount && owner.interstitial != null) {
			// 如果未达到重试最大次数则重新请求广告
			AdManager.state = -1;
			owner.retryCount++;
			owner.interstitial.fetch();
			
		} else {
			AdManager.state = 4;
			owner.retryCount = 0;

			if (owner.callback != null) {
				owner.callback.onAdFailed(ad, exception);
			}
		}
	}
}
