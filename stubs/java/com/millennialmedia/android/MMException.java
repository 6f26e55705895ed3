/*
 * Stand-in for the Millennial Media ad SDK, which no package registry serves. No ad network is
 * here: it holds only the members that the app calls, and it serves no ad.
 */
package com.millennialmedia.android;

public class MMException extends Exception {
	public MMException(String message) {
		super(message);
	}
}
