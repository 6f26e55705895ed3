package com.ralvatra.battlemusic.bonebh.support;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds service URL prefixes as Base64 constants that are decoded once when the class loads.
 * Search URLs are built by appending a URL-encoded query to a decoded prefix. A malformed constant
 * would make Base64.decode throw IllegalArgumentException during class initialization.
 */
public class SongUrls {

	public static final String secondServiceUrl = decodeBase64("aHR0cDovL3d3dy54aWFtaS5jb20v");

	public static final String thirdServiceUrl = decodeBase64("aHR0cDovL3d3dy54aWFtaS5jb20vYXBwL2FuZHJvaWQvc29uZy9pZC8");

	public static final String fifthServiceUrl = decodeBase64("aHR0cDovL3d3dy5odWxrc2hhcmUuY29t");

	public static final String pagedSearchUrl = decodeBase64("aHR0cDovL3d3dy5odWxrc2hhcmUuY29tL3NlYXJjaC5waHA/cT0=");

	/**
	 * Appends the encoded query and then page 1. URLEncoder turns spaces into plus signs, so the
	 * query a b ends the URL with a+b&p=1.
	 */
	public static String buildHulkshareSearchUrl(String query) {
		String searchUrl = pagedSearchUrl;
		try {
			searchUrl += URLEncoder.encode(query, "UTF-8");
			searchUrl += "&p=1";
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must provide, so this raw-query branch is not
			// reached in practice.
			searchUrl += query;
			searchUrl += "&p=1";
		}
		return searchUrl;
	}

	public static final String fourthServiceUrl = decodeBase64("aHR0cDovL3d3dy5odWxrc2hhcmUuY29tL2RsLw==");

	public static final String sixthServiceUrl = decodeBase64("aHR0cDovL3d3dy5odWxrc2hhcmUuY29tL3NlYXJjaC5waHA/");

	public static final String firstServiceUrl = decodeBase64("aHR0cDovL3d3dy54aWFtaS5jb20vc2VhcmNoL3NvbmcvPyZrZXk9");

	public static final String audioScrobblerAlbumUrl = decodeBase64("aHR0cDovL3dzLmF1ZGlvc2Nyb2JibGVyLmNvbS8yLjAvP21ldGhvZD1hbGJ1bS5nZXRpbmZvJmFwaV9rZXk9");

	public static final String audioScrobblerArtistUrl = decodeBase64("aHR0cDovL3dzLmF1ZGlvc2Nyb2JibGVyLmNvbS8yLjAvP21ldGhvZD1hcnRpc3QuZ2V0aW5mbyZhcnRpc3Q9");

	public static final String ninthServiceUrl = decodeBase64("aHR0cDovL211c2ljLmJhaWR1LmNvbS9zZWFyY2gvbHJjP2tleT0");

	public static final String yiyinSongSearchUrl = decodeBase64("aHR0cDovL3NvLmFyZC5peXlpbi5jb20vdjIvc29uZ3Mvc2VhcmNo");

	/**
	 * Puts the encoded query after fixed parameters and ends with a page size of 50. For the query
	 * love, the URL ends with &q=love&size=50.
	 */
	public static final String buildYiyinSearchUrl(String query) {
		String searchUrl = yiyinSongSearchUrl + "?v=v7.2.0.2014052910&client_id=YOUR_CLIENT_ID&page=1&q=";
		try {
			searchUrl += URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			searchUrl += query;
		}
		searchUrl += "&size=50";

		return searchUrl;
	}

	/**
	 * new String decodes the bytes with the platform's default charset.
	 */
	private static String decodeBase64(String sEncodeText) {
		byte[] decodeText = Base64.decode(sEncodeText, Base64.DEFAULT);

		return new String(decodeText);
	}
}
