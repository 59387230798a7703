/*
 * Wraps post HTML in a minimal page with a white background and centered content, after either
 * keeping only the larger images or stripping divs and images; every edit is a plain substring
 * search on the markup.
 */
package com.pelnorel.feed;

import java.util.Locale;

public class HtmlUtils {
	
	public static int MODE_IMAGES = 1;
	public static int MODE_CLEAN = 2;
	
	/**
	 * Takes the 11 characters after ".com/v/", or returns null when that marker is absent.
	 */
	public static String extractVideoId(String iframe) {
		int pos = iframe.indexOf(".com/v/");
		if (pos != -1) {
			pos += 7;
			return iframe.substring(pos, pos + 11);
		}
		return null;
	}
	
	/**
	 * Any mode other than MODE_IMAGES and MODE_CLEAN gives the page with an empty body.
	 */
	public static String buildHtml(String rawHtml, int mode) {
		String html = "<!DOCTYPE html><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><head><body style=";
		html += "\"background-color: #FFFFFF";
		html += "\">";
		html += "<center>";
		
		if (mode == MODE_IMAGES)
			html += convertImages(rawHtml);
		else if (mode == MODE_CLEAN)
			html += cleanHtml(rawHtml);
			
		html += "</center></body></html>";
		
		return html;
	}

	/**
	 * Cuts from each "<element" through the first "element>" after it and restarts the search at
	 * 0; e.g. a<div class="x">y</div>b gives ab. An opening with no match is stepped over.
	 */
	private static String removeElements(String html, String element) {
		int offset = 0;
		
		while (html.indexOf("<" + element, offset) != -1) {
			int startPos = html.indexOf("<" + element, offset);
			int endPos = html.indexOf(element + ">", startPos);
			
			if (endPos != -1) {
				html = html.substring(0, startPos) + html.substring(endPos + element.length() + 1);
				offset = 0;
			} else {
				offset = startPos + element.length() + 1;
			}
		}
		
		return html;
	}
	
	/**
	 * Same scan, but each cut ends at the next "/>", e.g. x<img src="a"/>y gives xy.
	 */
	private static String removeSelfClosing(String html, String element) {
		int offset = 0;
		
		while (html.indexOf("<" + element, offset) != -1) {
			int startPos = html.indexOf("<" + element, offset);
			int endPos = html.indexOf("/>", startPos);
			
			if (endPos != -1) {
				html = html.substring(0, startPos) + html.substring(endPos + 2);
				offset = 0;
			} else {
				offset = startPos + element.length() + 1;
			}
		}
		
		return html;
	}
	
	private static String cleanHtml(String html) {
		html = removeElements(html, "div");
		html = removeElements(html, "DIV");
		html = removeElements(html, "img");
		html = removeElements(html, "IMG");
		html = removeSelfClosing(html, "img");
		html = removeSelfClosing(html, "IMG");
		html = html.replace("<h2>Passo a passo:</h2>", "");

		// Collapses runs of three or more <br /> to two, e.g. a run of five becomes four, then
		// three, then two across passes.
		boolean done = false;
		while (!done) {
			if (html.contains("<br /><br /><br />")) {
				html = html.replaceAll("<br /><br /><br />", "<br /><br />");
			} else {
				done = true;
			}
		}

		return html;
	}
	
	private static String convertImages(String html) {
		String out = "";
		while (html.contains("<img")) {
			int startPos = html.indexOf("<img");
			int endPos = html.indexOf(">", startPos);

			if (endPos != -1) {
				String image = html.substring(startPos, endPos).trim();
				String imageLower = image.toLowerCase(Locale.getDefault());

				// Only tags mentioning s640, or s1600 without "-thumb." ignoring case, are kept;
				// all other text is discarded.
				if (image.contains("s640") || (image.contains("s1600") && !imageLower.contains("-thumb."))) {
					// Remove height & width
					image = StringUtils.removeBetween(image, "height=\"", "\"");
					image = StringUtils.removeBetween(image, "width=\"", "\"");

					// Replaces with full width
					int spacePos = image.indexOf(" ");
					image = image.substring(0, spacePos).trim() + " width=\"100%\" " + image.substring(spacePos).trim();

					// Fix image tag
					if (image.charAt(image.length() - 1) != '/') {
						image += "/";
					}
					
					// Add newlines
					image += "><br/><br/>";

					out += image;
				}

				html = html.substring(endPos + 1);
			} else {
				// An opening with no end is dropped with the rest.
				break;
			}
		}
		return out;
	}
	
}
