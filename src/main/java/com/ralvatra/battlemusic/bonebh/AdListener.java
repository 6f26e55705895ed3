package com.ralvatra.battlemusic.bonebh;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;

import com.ralvatra.battlemusic.bonebh.support.Logger;

/**
 * Sets AdManager.state: -1 retrying, 0 caching, 1 ready, 2 overlay shown, 3 overlay closed, 4
 * failed. Every callback is null-checked.
 */
class AdListener implements RequestListener {
	final AdManager owner;
	
	AdListener(AdManager owner) {
		this.owner = owner;
	}

	@Override
	public void MMAdOverlayClosed(MMAd arg0) {
		AdManager.state = 3;
		if (owner.callback != null) {
			owner.callback.onAdOverlayClosed(arg0);
		}
		
		// 如果需要自动刷新，则展示完广告后重新请求广告
		if (owner.autoRefresh) {
			// A new fetch starts right after the overlay closes.
			owner.interstitial.fetch();
		}
	}


	@Override
	public void MMAdOverlayLaunched(MMAd arg0) {
		AdManager.state = 2;
		AdManager.overlayShown = true;
		if (owner.callback != null) {
			owner.callback.onAdOverlayOpened(arg0);
		}
	}

	@Override
	public void MMAdRequestIsCaching(MMAd arg0) {
		AdManager.state = 0;
		if (owner.callback != null) {
			owner.callback.onAdCaching(arg0);
		}
	}

	@Override
	public void onSingleTap(MMAd arg0) {
		if (owner.callback != null) {
			owner.callback.onAdTapped(arg0);
		}
	}

	@Override
	public void requestCompleted(MMAd arg0) {
		Logger.logError("AAA", "mListener requestCompleted");
		AdManager.state = 1;
		// Success resets the retry budget.
		owner.retryCount = 0;
		if (owner.callback != null) {
			owner.callback.onAdReady(arg0);
		}
	}

	@Override
	public void requestFailed(MMAd arg0, MMException arg1) {
		Logger.logError("AAA", "arg1-->" + arg1.getMessage());
		// Retries while retryCount < maxRetries. For example, maxRetries 3 gives one request plus
		// three retries before onAdFailed is called.
		if (owner.maxRetries > owner.retryCount && owner.interstitial != null) {
			// 如果未达到重试最大次数则重新请求广告
			AdManager.state = -1;
			owner.retryCount++;
			owner.interstitial.fetch();
			
		} else {
			AdManager.state = 4;
			// Reset so that a later fetch gets a full retry budget.
			owner.retryCount = 0;

			if (owner.callback != null) {
				owner.callback.onAdFailed(arg0, arg1);
			}
		}
	}
}
