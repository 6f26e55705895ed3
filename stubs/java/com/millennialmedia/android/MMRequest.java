/*
 * Stand-in for the Millennial Media ad SDK, which no package registry serves. No ad network is
 * here: it holds only the members that the app calls, and it serves no ad.
 */
package com.millennialmedia.android;

/**
 * The targeting details sent with an ad request; the app sets none.
 */
public class MMRequest {
}
