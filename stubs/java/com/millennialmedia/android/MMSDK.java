/*
 * Stand-in for the Millennial Media ad SDK, which no package registry serves. No ad network is
 * here: it holds only the members that the app calls, and it serves no ad.
 */
package com.millennialmedia.android;

public class MMSDK {
	/**
	 * The view id that the SDK's ad views are given.
	 */
	public static int getDefaultAdId() {
		return 0x4d4d0001;
	}
}
