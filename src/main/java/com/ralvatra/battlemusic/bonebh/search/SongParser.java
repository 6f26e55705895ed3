/*
 * Fetches a JSON search result page and turns each entry in its "data" array into a Song tagged
 * "ttdt". It also builds previous and next page URLs from the page, query and size parsed out of
 * the request URL. searchSongs stores those URLs in the links field, so getLinks returns the links
 * of the latest searchSongs call and must follow it; the argument to getLinks is ignored. Any
 * exception is swallowed and leaves a partial or empty list. resolveStreamUrl returns its input
 * unchanged.
 */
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

public class SongParser {

    /**
     * Replaced on every searchSongs call and read back by getLinks.
     */
    PageLinks links;

    public List<Song> searchSongs(String s) {
        List<Song> list = new LinkedList<>();
        // Replaced before the request, so a failed fetch does not expose the previous search's
        // links.
        links = new PageLinks();
        HttpURLConnection httpurlconnection = null;
        InputStream inputstream = null;
        try {
            httpurlconnection = (HttpURLConnection) (new URL(s)).openConnection();
            httpurlconnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
            httpurlconnection.setDoInput(true);
            // Any status other than 200 leaves inputstream null, so no songs are parsed.
            if (httpurlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputstream = new BufferedInputStream(httpurlconnection.getInputStream());
            }
            if (inputstream != null) {
                StringBuffer stringbuffer = new StringBuffer();
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
                char ach[] = new char[4096];
                int i;
                // Reads the whole body in chunks of up to 4096 chars, decoded with the platform
                // default charset.
                while ((i = bufferedreader.read(ach)) != -1) {
                    stringbuffer.append(ach, 0, i);
                }
                String str = stringbuffer.toString();
                if (str != null || str != "") {
                    JSONObject jsonobject = new JSONObject(str);
                    JSONArray jsonarray = jsonobject.getJSONArray("data");
                    String allPage = jsonobject.getString("allPage");
                    // The value is discarded, but a missing "count" key still throws and ends
                    // parsing with no songs added.
                    jsonobject.getString("count");
                    int k = jsonarray.length();
                    int l = 0;
                    while (k > l) {
                        JSONObject jsonobject1 = (JSONObject) jsonarray.opt(l);
                        // Song names are URL-decoded first, then HTML entities in the decoded text
                        // are resolved.
                        String title = Html.fromHtml(URLDecoder.decode(jsonobject1.getString("song_name"), "UTF-8")).toString();
                        String artist = jsonobject1.getString("singer_name");
                        String album = jsonobject1.getString("album_name");
                        JSONArray jsonarray1 = jsonobject1.getJSONArray("url_list");
                        String songUrl = null;
                        int i1 = jsonarray1.length();
                        int j1 = 0;

                        // Keeps only mp3 entries whose URL-encoded type_description equals one of
                        // two fixed values. When several entries match, the last match in url_list
                        // wins.
                        for (; i1 > j1; j1++) {
                            JSONObject jsonobject2 = (JSONObject) jsonarray1.opt(j1);
                            if ("mp3".equals(jsonobject2.getString("format"))) {
                                String description = URLEncoder.encode(jsonobject2.getString("type_description"), "UTF-8");
                                if ("%E5%8E%8B%E7%BC%A9%E5%93%81%E8%B4%A8".equals(description)) {
                                    songUrl = jsonobject2.getString("url");
                                }
                                if ("%E6%A0%87%E5%87%86%E5%93%81%E8%B4%A8".equals(description)) {
                                    songUrl = jsonobject2.getString("url");
                                }
                            }
                        }

                        // getString renders a JSON null as the string "null", which is replaced
                        // here with a placeholder.
                        if (title.equals("null")) {
                            title = "unknown title";
                        }
                        if (artist.equals("null")) {
                            artist = "unknown artist";
                        }
                        if (album.equals("null")) {
                            album = "unknown album";
                        }
                        // With no matching entry the url becomes an empty string, never null.
                        if (songUrl == null || songUrl.equals("null")) {
                            songUrl = "";
                        }
                        Song song = new Song();
                        song.url = songUrl;
                        song.title = title;
                        song.artist = artist;
                        song.album = album;
                        song.extra = "";
                        song.source="ttdt";
                        list.add(song);
                        l++;
                    }

                    // Paging values come from the request URL, which must contain "&page=", "&q="
                    // and "&size=" in that order, with size last. Otherwise a parse throws: the
                    // songs found so far are still returned, but the links stay unset.
                    String query = extractBetween(s, "&q=", "&size=");
                    int size = Integer.parseInt(s.substring(s.indexOf("&size=") + "&size=".length()));
                    int page = Integer.parseInt(extractBetween(s, "&page=", "&q="));
                    // Example: a request with page=3 and size=20 gives a previous URL for page 2.
                    // It also gets a next URL for page 4 if allPage is above 3. Page 1 gets no
                    // previous URL.
                    if (page <= 1) {
                        links.previousUrl = null;
                    } else {
                        links.previousUrl = SongUrls.yiyinSongSearchUrl + "?v=v7.2.0.2014052910&client_id=YOUR_CLIENT_ID"
                                + "&page=" + (page - 1) + "&q=" + query + "&size=" + size;
                    }
                    // There is no next link once the page reaches allPage. For example, page 4 of
                    // allPage 4 gets none.
                    if (page >= Integer.parseInt(allPage)) {
                        links.nextUrl = null;
                    } else {
                        links.nextUrl = SongUrls.yiyinSongSearchUrl + "?v=v7.2.0.2014052910&client_id=YOUR_CLIENT_ID"
                                + "&page=" + (page + 1) + "&q=" + query + "&size=" + size;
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

    public PageLinks getLinks(String s) {
        return links;
    }

    public String resolveStreamUrl(String path) {
        return path;
    }

    public static String extractBetween(String s, String s1, String s2) {
        return extractBetween(s, 0, s1, s2);
    }

    /**
     * Same lookup as SearchTask.extractBetween, but a null s returns null instead of throwing.
     */
    public static String extractBetween(String s, int i, String s1, String s2) {
        String s3 = null;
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
