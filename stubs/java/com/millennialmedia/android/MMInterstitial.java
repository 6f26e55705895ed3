/*
 * Stand-in for the Millennial Media ad SDK, which no package registry serves. No ad network is
 * here: it holds only the members that the app calls, and it serves no ad.
 */
package com.millennialmedia.android;

import android.content.Context;

/**
 * A full-screen placement. Each fetch reports requestFailed to its listener, since no ad
 * network is here.
 */
public class MMInterstitial implements MMAd {
	private final Context context;
	private String apid;
	private MMRequest request;
	private RequestListener listener;

	public MMInterstitial(Context context) {
		this.context = context;
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setMMRequest(MMRequest request) {
		this.request = request;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		// Fails at once inside fetch, unlike the real SDK, which answers later after a network
		// request.
		if (listener != null) {
			listener.requestFailed(this, new MMException("No ad network for " + apid));
		}
	}
}
