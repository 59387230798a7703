/*
 * Stand-in for the shortened RSS-reader library (package f.a.a): h is a parsed RSS 2.0 feed.
 */
package f.a.a;

import com.rometools.rome.feed.rss.Channel;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class h {

	private List<j> entries = new ArrayList<j>();
	private Date lastUpdate;

	h(SyndFeed feed) {
		for (SyndEntry entry : feed.getEntries()) {
			entries.add(new j(entry));
		}
		lastUpdate = ((Channel) feed.originalWireFeed()).getLastBuildDate();
	}

	/** The feed's entries, in the feed's order. */
	public List<j> f() {
		return entries;
	}

	/** The channel's lastBuildDate. */
	public Date g() {
		return lastUpdate;
	}

}
