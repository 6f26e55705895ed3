package com.ralvatra.battlemusic.bonebh.search;

import android.text.Html;

import com.ralvatra.battlemusic.bonebh.support.SongUrls;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns one JSON search page into Songs. Page links are kept for getLinks, so call searchSongs
 * first on the same instance.
 */
public class SongParser {

    PageLinks links;

    public SongParser() {
    }

    /**
     * links is reset first. Any exception is swallowed, and the list then holds only the songs
     * parsed before it, possibly none.
     */
    public List<Song> searchSongs(String s) {
        List<Song> list = new LinkedList<>();
        links = new PageLinks();
        HttpURLConnection httpurlconnection;
        InputStream inputstream;
        httpurlconnection = null;
        inputstream = null;
        try {
            httpurlconnection = (HttpURLConnection) (new URL(s)).openConnection();
            httpurlconnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
            httpurlconnection.setDoInput(true);
            // Only a 200 response is read; any other status leaves the list empty.
            if (httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputstream = new BufferedInputStream(httpurlconnection.getInputStream());
            }
            if (inputstream != null) {
                StringBuffer stringbuffer = new StringBuffer();
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
                char ach[] = new char[4096];
                int i;
                for (; (i = bufferedreader.read(ach)) != -1; stringbuffer.append(ach, 0, i));
                String str;
                str = stringbuffer.toString();
                if (str != null || str != "") {
                    JSONObject jsonobject;
                    JSONArray jsonarray;
                    String s2;
                    int k;
                    jsonobject = new JSONObject(str);
                    // "data" holds the entries and "allPage" the page count; a missing key throws
                    // and ends parsing.
                    jsonarray = jsonobject.getJSONArray("data");
                    s2 = jsonobject.getString("allPage");
                    jsonobject.getString("count");
                    k = jsonarray.length();
                    int l = 0;
                    while (k > l) {
                        JSONObject jsonobject1;
                        String s5;
                        String s7;
                        String s10;
                        jsonobject1 = (JSONObject) jsonarray.opt(l);
                        String s3 = jsonobject1.getString("song_name");
                        String s4 = Html.fromHtml(URLDecoder.decode(s3, "UTF-8")).toString();
                        s5 = jsonobject1.getString("singer_name");
                        String s6 = jsonobject1.getString("album_name");
                        JSONArray jsonarray1 = jsonobject1.getJSONArray("url_list");
                        s7 = null;
                        int i1 = jsonarray1.length();
                        int j1 = 0;

                        // Only mp3 entries whose encoded description equals either literal count.
                        // If several match, the last one in url_list wins.
                        for (; i1 > j1; j1++) {
                            JSONObject jsonobject2 = (JSONObject) jsonarray1.opt(j1);
                            if ("mp3".equals(jsonobject2.getString("format"))) {
                                String s8 = jsonobject2.getString("type_description");
                                String s9 = URLEncoder.encode(s8, "UTF-8");
                                if ("%E5%8E%8B%E7%BC%A9%E5%93%81%E8%B4%A8".equals(s9)) {
                                    s7 = jsonobject2.getString("url");
                                }
                                if ("%E6%A0%87%E5%87%86%E5%93%81%E8%B4%A8".equals(s9)) {
                                    s7 = jsonobject2.getString("url");
                                }
                            }
                        }

                        // getString returns the text "null" for JSON null, so placeholders replace
                        // it.
                        if (s4.equals("null")) {
                            s4 = "unknown title";
                        }
                        if (s5.equals("null")) {
                            s5 = "unknown artist";
                        }
                        if (s6.equals("null")) {
                            s6 = "unknown album";
                        }
                        // An empty url marks a song with no matching mp3.
                        if (s7 == null || s7.equals("null")) {
                            s7 = "";
                        }
                        s10 = "";
                        Song song = new Song();
                        song.url = s7;
                        song.title = s4;
                        song.artist = s5;
                        song.album = s6;
                        song.extra = s10;
                        song.source="ttdt";
                        list.add(song);
                        l++;
                    }

                    // Paging is rebuilt from the request, which must read ...&page=N&q=Q&size=S
                    // with size last. For example, "&page=2&q=abc&size=20" gives page 2, query abc
                    // and size 20. Any other order yields null and throws.
                    String s11 = extractBetween(s, "&q=", "&size=");
                    String s12 = "&size=";
                    int sb = s.indexOf(s12) + s12.length();
                    int p = Integer.valueOf(s.substring(sb)).intValue();
                    int i2 = Integer.valueOf(extractBetween(s, "&page=", "&q=")).intValue();
                    // There is no previous link on page 1 or lower.
                    if (i2 <= 1) {
                        links.previousUrl = null;
                    } else {
                        String s14 = SongUrls.yiyinSongSearchUrl;
                        // The query is reused exactly as it appeared in the request, so it stays
                        // encoded.
                        String s15 = (new StringBuilder(String.valueOf(s14))).append("?v=v7.2.0.2014052910").toString();
                        String s16 = (new StringBuilder(String.valueOf(s15))).append("&client_id=YOUR_CLIENT_ID").toString();
                        String s17 = (new StringBuilder(String.valueOf(s16))).append("&page=").append(i2 - 1).toString();
                        String s18 = (new StringBuilder(String.valueOf(s17))).append("&q=").append(s11).toString();
                        links.previousUrl = (new StringBuilder(String.valueOf(s18))).append((new StringBuilder("&size=")).append(p).toString()).toString();
                    }
                    // There is no next link once the page reaches allPage. For example, page 4 of
                    // allPage 4 gets none.
                    if (i2 >= Integer.valueOf(s2).intValue()) {
                        links.nextUrl = null;
                    } else {
                        String s19 = SongUrls.yiyinSongSearchUrl;
                        String s20 = (new StringBuilder(String.valueOf(s19))).append("?v=v7.2.0.2014052910").toString();
                        String s21 = (new StringBuilder(String.valueOf(s20))).append("&client_id=YOUR_CLIENT_ID").toString();
                        String s22 = (new StringBuilder(String.valueOf(s21))).append("&page=").append(i2 + 1).toString();
                        String s23 = (new StringBuilder(String.valueOf(s22))).append("&q=").append(s11).toString();
                        links.nextUrl = (new StringBuilder(String.valueOf(s23))).append((new StringBuilder("&size=")).append(p).toString()).toString();
                    }
                }
            }
            inputstream.close();
        } catch (Exception exception) {
        } finally {
            if (httpurlconnection != null) {
                httpurlconnection.disconnect();
            }
        }
        return list;
    }

    /**
     * Ignores s and returns the links of the last searchSongs call, or null before any.
     */
    public PageLinks getLinks(String s) {
        return links;
    }

    /**
     * Links from this source are used as they are.
     */
    public String resolveStreamUrl(String path) {
        return path;
    }

    public static String extractBetween(String s, String s1, String s2) {
        return extractBetween(s, 0, s1, s2);
    }

    /**
     * Same as SearchTask.extractBetween, but it also returns null for a null s.
     */
    public static String extractBetween(String s, int i, String s1, String s2) {
        String s3;
        s3 = null;
        if (s == null) {
            return s3;
        }
        int j = s.indexOf(s1, i);
        if (j >= 0) {
            int k = j + s1.length();
            int l = s.indexOf(s2, k);
            if (l >= 0) {
                s3 = s.substring(k, l);
            }
        }
        return s3;
    }
}
