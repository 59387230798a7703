/*
 * Stand-in for the RSS-reader library that the app was built with, whose names were shortened to
 * package f.a.a. m is the reader: it downloads a feed over HTTP and hands the parsing to ROME.
 */
package f.a.a;

import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.net.HttpURLConnection;
import java.net.URL;

public class m {

	private HttpURLConnection connection;

	public h b(String url) throws Exception {
		connection = (HttpURLConnection) new URL(url).openConnection();
		SyndFeedInput input = new SyndFeedInput();
		// Keeps the RSS channel, whose lastBuildDate is the feed's last update.
		input.setPreserveWireFeed(true);
		return new h(input.build(new XmlReader(connection.getInputStream())));
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
		}
	}

}
