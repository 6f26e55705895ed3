/*
 * Stand-in for the online music search service that the app asks (its endpoints are hidden in
 * SongUrls and can't be reached here). A small HTTP server on this machine: it becomes this
 * JVM's HTTP proxy, so the app's own URLs arrive here unchanged. It tells requests apart by
 * their query parameters and file endings, never by host or path, and answers from catalog.tsv
 * (title, artist and album, tab-separated), searched and paged for real:
 * - q, page and size: the JSON search page of the "ttdt" source;
 * - q and p: the HTML search page of the "hulkshare" source, 20 songs a page;
 * - a name ending in .html: a song's HTML page, with its download link;
 * - a name ending in .mp3: the song's audio bytes.
 * Anything else, or an unknown song, answers 404.
 */
package musicservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MusicServiceStub {
	public static final String CATALOG = "stubs/java/musicservice/catalog.tsv";
	/**
	 * The size of every song's audio.
	 */
	public static final int AUDIO_BYTES = 40000;
	private static final int HTML_PAGE_SIZE = 20;
	/**
	 * The quality the app accepts, as the service names it (UTF-8, URL-encoded).
	 */
	private static final String STANDARD_QUALITY = "%E6%A0%87%E5%87%86%E5%93%81%E8%B4%A8";

	private final List<String[]> catalog = new ArrayList<>();
	private final HttpServer server;

	private MusicServiceStub() throws IOException {
		for (String line : Files.readAllLines(Paths.get(CATALOG), StandardCharsets.UTF_8)) {
			String[] fields = (line + "\t\t").split("\t", -1);
			catalog.add(new String[] { fields[0], fields[1], fields[2] });
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts the server on a free port of 127.0.0.1 and makes it this JVM's HTTP proxy.
	 */
	public static MusicServiceStub start() throws IOException {
		MusicServiceStub stub = new MusicServiceStub();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
		return stub;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/**
	 * The bytes served for the song at index id.
	 */
	public static byte[] audio(int id) {
		byte[] bytes = new byte[AUDIO_BYTES];
		for (int i = 0; i < bytes.length; i++) {
			// These bytes are a repeating pattern of id and position, not MPEG audio as the real
			// service's mp3 files are, so a player cannot decode them; one id always gives the
			// same bytes.
			bytes[i] = (byte) (id * 31 + i * 7);
		}
		return bytes;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
			String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
			String name = path.substring(path.lastIndexOf('/') + 1);
			int song = songIndex(name);
			if (name.endsWith(".mp3") && song >= 0) {
				send(exchange, "audio/mpeg", audio(song));
			} else if (name.endsWith(".html") && song >= 0) {
				send(exchange, "text/html", ("<html><body><h1>" + catalog.get(song)[0] + "</h1><a id=\"download\" href=\""
						+ site + "/audio/" + song + ".mp3\">Download</a></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (params.containsKey("q") && params.containsKey("page") && params.containsKey("size")) {
				send(exchange, "application/json", jsonPage(site, params).getBytes(StandardCharsets.UTF_8));
			} else if (params.containsKey("q") && params.containsKey("p")) {
				String query = exchange.getRequestURI().getRawQuery();
				send(exchange, "text/html", htmlPage(site, site + path + "?" + query, params).getBytes(StandardCharsets.UTF_8));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * The catalog index that a name such as "12.mp3" or "12.html" stands for, or -1.
	 */
	private int songIndex(String name) {
		try {
			int index = Integer.parseInt(name.substring(0, name.lastIndexOf('.')));
			return index < catalog.size() ? index : -1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/**
	 * The indexes of the songs whose title, artist or album holds the keyword, ignoring case.
	 */
	private List<Integer> search(String keyword) {
		String word = keyword.toLowerCase(Locale.ROOT);
		List<Integer> found = new ArrayList<>();
		for (int i = 0; i < catalog.size(); i++) {
			if (String.join("\t", catalog.get(i)).toLowerCase(Locale.ROOT).contains(word)) {
				found.add(i);
			}
		}
		return found;
	}

	private String jsonPage(String site, Map<String, String> params) throws IOException {
		List<Integer> found = search(params.get("q"));
		int page = Integer.parseInt(params.get("page"));
		int size = Integer.parseInt(params.get("size"));
		JSONArray data = new JSONArray();
		try {
			for (int i = (page - 1) * size; i >= 0 && i < Math.min(found.size(), page * size); i++) {
				String[] song = catalog.get(found.get(i));
				JSONObject url = new JSONObject().put("format", "mp3")
						.put("type_description", URLDecoder.decode(STANDARD_QUALITY, "UTF-8"))
						.put("url", site + "/audio/" + found.get(i) + ".mp3");
				data.put(new JSONObject().put("song_name", URLEncoder.encode(song[0], "UTF-8"))
						.put("singer_name", song[1]).put("album_name", song[2])
						.put("url_list", new JSONArray().put(url)));
			}
			String json = new JSONObject().put("data", data)
					.put("allPage", String.valueOf((found.size() + size - 1) / size))
					.put("count", String.valueOf(found.size())).toString();
			// Escaped, so that the app reads the page alike in any default charset.
			StringBuilder ascii = new StringBuilder();
			for (char c : json.toCharArray()) {
				ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
			}
			return ascii.toString();
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
	}

	private String htmlPage(String site, String url, Map<String, String> params) {
		List<Integer> found = search(params.get("q"));
		int page = Integer.parseInt(params.get("p"));
		StringBuilder html = new StringBuilder("<html><body><ul>");
		for (int i = (page - 1) * HTML_PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * HTML_PAGE_SIZE); i++) {
			String[] song = catalog.get(found.get(i));
			html.append("<li class=\"song\"><a href=\"").append(site).append("/song/").append(found.get(i))
					.append(".html\">").append(song[0]).append("</a><span class=\"artist\">").append(song[1])
					.append("</span></li>");
		}
		html.append("</ul>");
		if (page > 1) {
			html.append("<a class=\"prev\" href=\"").append(url.replace("&p=" + page, "&p=" + (page - 1))).append("\">prev</a>");
		}
		if (page * HTML_PAGE_SIZE < found.size()) {
			html.append("<a class=\"next\" href=\"").append(url.replace("&p=" + page, "&p=" + (page + 1))).append("\">next</a>");
		}
		return html.append("</body></html>").toString();
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
