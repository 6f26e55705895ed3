/*
 * Collects ad settings through chained setters that each return the builder. build then makes sure
 * a request object exists and hands the whole builder to AdManager.create.
 */
package com.ralvatra.battlemusic.bonebh;

import android.content.Context;

import com.millennialmedia.android.MMRequest;

public class AdBuilder {
	Context context;
	boolean debugMode = false;
	int adType = 0;
	String apid = "YOUR_DEFAULT_APID";

	AdCallback listener;
	MMRequest request;
	
	public AdBuilder(Context context) {
		this.context = context;
	}
	
	public AdBuilder setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
		return this;
	}
	
	public AdBuilder setAdType(int type) {
		this.adType = type;
		return this;
	}
	
	public AdBuilder setApid(String id) {
		this.apid = id;
		return this;
	}
	
	private void ensureRequest() {
		if (request == null)
			request = new MMRequest();
	}
	
	/**
	 * Calls ensureRequest first, so AdManager.create always receives a builder whose request field
	 * is non-null.
	 */
	public AdManager build () {
		ensureRequest();
		return AdManager.create(this);
	}
}
