/*
 * Stand-in for the Millennial Media ad SDK, which no package registry serves. No ad network is
 * here: it holds only the members that the app calls, and it serves no ad.
 */
package com.millennialmedia.android;

/**
 * What every ad placement is to its listener.
 */
public interface MMAd {
}
