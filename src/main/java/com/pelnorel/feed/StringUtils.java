/*
 * Removes a span of a string and joins the rest with one space.
 */
package com.pelnorel.feed;

public class StringUtils {
	
	public static String removeRange(String inputStr, int start, int end) {
		int len = inputStr.length();

		// Returns the input unchanged unless 0 <= start < end < length; e.g. "a b c" with 2 and 3
		// gives "a c" after trimming both parts.
		if ((start < 0) || (start >= end) || (start >= len) || (end >= len)) {
			return inputStr;
		}

		String before = inputStr.substring(0, start).trim();
		String after = inputStr.substring(end).trim();

		return before + " " + after;
	}

	public static String removeBetween(String inputStr, String startString, String endString) {
		int start = inputStr.indexOf(startString);
		if (start == -1) {
			return inputStr;
		}

		int end = inputStr.indexOf(endString, start + startString.length());
		if (end == -1) {
			return inputStr;
		}

		return removeRange(inputStr, start, end + endString.length());
	}

}
