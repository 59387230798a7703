/*
 * Checks HtmlUtils on one post body that mixes a linked, sized photo, bare photos of several
 * sizes, a thumbnail-named image, a heading and a run of line breaks.
 */
package com.pelnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnorel.feed.HtmlUtils;

import org.junit.Test;

public class HtmlUtilsTest {

	/**
	 * Of these images, only the s640 and s1600 photos are expected in images mode. c-THUMB, s72
	 * and the upper-case IMG tag are not.
	 */
	private static final String POST = "<div class=\"separator\"><a href=\"x\"><img height=\"480\" src=\"a/s640/a.png\" width=\"640\" /></a></div>"
			+ "<img src=\"b/s1600/b.png\"><img src=\"c/s1600/c-THUMB.png\" /><img src=\"d/s72/d.png\" />"
			+ "<h2>Passo a passo:</h2>Um<br /><br /><br /><br /><br />Dois<IMG src=\"e.png\" />";

	/**
	 * The timeout turns a hang on the cut-off tag into a failure.
	 */
	@Test(timeout = 5000)
	public void imagesModeKeepsOnlyBigPhotosAtFullWidth() {
		// An image tag cut off before its end is dropped.
		String html = HtmlUtils.buildHtml(POST + "<img src=\"f/s640/f.png\"", HtmlUtils.MODE_IMAGES);
		assertTrue(html.contains("<center><img width=\"100%\" src=\"a/s640/a.png\" /><br/><br/>"
				+ "<img width=\"100%\" src=\"b/s1600/b.png\"/><br/><br/></center>"));
	}

	@Test
	public void cleanModeDropsDivsImagesHeadingAndExtraBreaks() {
		String html = HtmlUtils.buildHtml(POST, HtmlUtils.MODE_CLEAN);
		// The five breaks in a row come out as two.
		assertTrue(html.contains("<center>Um<br /><br />Dois</center>"));
		assertFalse(html.contains("img"));
	}

	@Test
	public void videoIdIsTheElevenCharactersAfterTheEmbedAddress() {
		assertEquals("abcDEF12345", HtmlUtils.extractVideoId("<embed src=\"https://www.youtube.com/v/abcDEF12345?fs=1\">"));
		assertNull(HtmlUtils.extractVideoId("<p>sem vídeo</p>"));
	}

}
