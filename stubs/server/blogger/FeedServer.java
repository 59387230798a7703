/*
 * Stand-in for the blog's feed server (Blogger), which can't be reached here. It serves a
 * Blogger-shaped RSS 2.0 feed of the posts in a data file, newest first, honouring max-results and
 * published-min (local time, as the app sends it), and the placeholder thumbnails in
 * stubs/server/img that the feed's media:thumbnail addresses name. Data file: posts.txt beside it.
 * Run from the project folder: java stubs/server/blogger/FeedServer.java PORT stubs/server/posts.txt
 */
package blogger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedServer {

	private static final Path IMAGES = Path.of("stubs/server/img");
	private static final DateTimeFormatter RFC_822 =
			DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);

	public static HttpServer start(int port, Path dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/feeds/", exchange ->
				reply(exchange, 200, "application/rss+xml; charset=UTF-8", feed(exchange, dataFile).getBytes(StandardCharsets.UTF_8)));
		server.createContext("/img/", exchange -> {
			// Only the last path segment is used, so the size segment (s72-c, s200-c and so on) is
			// ignored and every size gets the same file. Blogger, unlike this stub, scales the
			// image to the size the address names.
			Path file = IMAGES.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
			if (Files.isRegularFile(file)) {
				reply(exchange, 200, "image/png", Files.readAllBytes(file));
			} else {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/feeds/1/posts/default");
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * Data lines: id|published (UTC, ISO)|title|labels, comma-separated|thumbnail file or empty|HTML,
 * where {base} stands for this server's address.
	 * The channel's lastBuildDate is the newest post's date.
	 */
	private static String feed(HttpExchange exchange, Path dataFile) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		int maxResults = Integer.parseInt(query.getOrDefault("max-results", "25"));
		Instant publishedMin = query.containsKey("published-min")
				? LocalDateTime.parse(query.get("published-min")).atZone(ZoneId.systemDefault()).toInstant() : Instant.MIN;
		String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();

		List<String[]> posts = new ArrayList<String[]>();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				posts.add(line.split("\\|", 6));
			}
		}
		posts.sort((a, b) -> Instant.parse(b[1]).compareTo(Instant.parse(a[1])));

		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
				+ "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
				+ "<title>Blog</title><link>" + base + "</link><description>Blog</description>");
		if (!posts.isEmpty()) {
			xml.append("<lastBuildDate>").append(RFC_822.format(Instant.parse(posts.get(0)[1]))).append("</lastBuildDate>");
		}
		int count = 0;
		for (String[] post : posts) {
			Instant published = Instant.parse(post[1]);
			if (count == maxResults || published.isBefore(publishedMin)) {
				continue;
			}
			count++;
			xml.append("<item><guid isPermaLink=\"false\">tag:blogger.com,1999:blog-1.post-").append(post[0])
					.append("</guid><pubDate>").append(RFC_822.format(published)).append("</pubDate>");
			for (String label : post[3].split(",")) {
				if (!label.isEmpty()) {
					xml.append("<category domain=\"http://www.blogger.com/atom/ns#\">").append(escape(label)).append("</category>");
				}
			}
			xml.append("<title>").append(escape(post[2])).append("</title><description>").append(escape(post[5].replace("{base}", base)))
					.append("</description><link>").append(base).append("/p/").append(post[0]).append(".html</link>");
			if (!post[4].isEmpty()) {
				xml.append("<media:thumbnail url=\"").append(base).append("/img/s72-c/").append(post[4])
						.append("\" height=\"72\" width=\"72\"/>");
			}
			xml.append("</item>");
		}
		return xml.append("</channel></rss>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
