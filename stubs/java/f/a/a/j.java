/*
 * Stand-in for the shortened RSS-reader library (package f.a.a): j is one feed entry.
 */
package f.a.a;

import com.rometools.rome.feed.synd.SyndCategory;
import com.rometools.rome.feed.synd.SyndEntry;

import org.jdom2.Element;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class j {

	private SyndEntry entry;

	j(SyndEntry entry) {
		this.entry = entry;
	}

	/** The labels (category elements). */
	public List<String> a() {
		List<String> labels = new ArrayList<String>();
		for (SyndCategory category : entry.getCategories()) {
			labels.add(category.getName());
		}
		return labels;
	}

	/** The HTML content (description), empty when there is none. */
	public String b() {
		return entry.getDescription() == null ? "" : entry.getDescription().getValue();
	}

	/** The guid. */
	public String c() {
		return entry.getUri();
	}

	public String d() {
		return entry.getTitle();
	}

	public Date e() {
		return entry.getPublishedDate();
	}

	/** The media:thumbnail address, or null. */
	public String f() {
		for (Element element : entry.getForeignMarkup()) {
			if (element.getName().equals("thumbnail") && "media".equals(element.getNamespacePrefix())) {
				return element.getAttributeValue("url");
			}
		}
		return null;
	}

}
