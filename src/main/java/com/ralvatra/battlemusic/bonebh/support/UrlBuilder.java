/*
 * Builds info-lookup URLs for an album or an artist from endpoint prefixes in SongUrls,
 * URL-encoding each name as UTF-8.
 */
package com.ralvatra.battlemusic.bonebh.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder {
	/**
     * 获取专辑
     */
	public static final String buildAlbumInfoUrl(String artist,String album){
		// The raw names are kept as a fallback if encoding fails, and for the placeholder checks
		// below.
		String tmpArtist=artist;
		String tmpAlbum=album;
		try{
			artist=URLEncoder.encode(artist, "utf-8");
		}
        catch(UnsupportedEncodingException e)
        {
        	artist=tmpArtist;
        }
		try{
			album=URLEncoder.encode(album, "utf-8");
		}
        catch(UnsupportedEncodingException e)
        {
        	album=tmpAlbum;
        }
        // The check runs on the raw name, ignoring case, so "Unknown" or "<unknown>" becomes an
        // empty parameter; for example artist "<Unknown>" yields "&artist=&album=...".
        if ("unknown".equalsIgnoreCase(tmpArtist) || "<unknown>".equalsIgnoreCase(tmpArtist))
            artist = "";
        if ("unknown".equalsIgnoreCase(tmpAlbum) || "<unknown>".equalsIgnoreCase(tmpAlbum))
            album = "";
		StringBuilder builder=new StringBuilder(SongUrls.audioScrobblerAlbumUrl);
		builder.append("YOUR_LASTFM_API_KEY&artist=");
		builder.append(artist);
		builder.append("&album=");
		builder.append(album);
		return builder.toString();
	}
	 /**
     * 获取歌手信息
     */
	public static final String buildArtistInfoUrl(String artist){
		String tmpArtist=artist;
		try{
			artist=URLEncoder.encode(artist, "utf-8");
		}
        catch(UnsupportedEncodingException e)
        {
        	artist=tmpArtist;
        }
        if ("unknown".equalsIgnoreCase(tmpArtist) || "<unknown>".equalsIgnoreCase(tmpArtist))
            artist = "";
		// Unlike the album URL, the artist value is appended right after the SongUrls prefix, and
		// the key and limit parameters come after it.
		StringBuilder builder=new StringBuilder(SongUrls.audioScrobblerArtistUrl);
		builder.append(artist);
		builder.append("&api_key=YOUR_LASTFM_API_KEY&limit=1");
		return builder.toString();
	}
}
