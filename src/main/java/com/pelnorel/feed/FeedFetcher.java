package com.pelnorel.feed;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelnorel.model.Post;

import f.a.a.h;
import f.a.a.m;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeedFetcher {

	/**
	 * Returns false when the request throws or yields no entries. Only a non-empty result updates
	 * the cache. The system property feed.url replaces the blog's feed address.
	 */
	public static boolean fetchNewPosts(Context context) {
		boolean res = true;
		m feedReader = new m();

		try {
			h feed = feedReader.b(System.getProperty("feed.url", "https://www.blogger.com/feeds/BLOG_ID/posts/default") + "?alt=rss&max-results=10000"
					+ buildUpdateQuery(context));

			if ((feed.f() == null) || (feed.f().size() == 0)) {
				res = false;
			} else {
				FeedCache.getInstance(context).updatePosts(feed.f(), feed.g());
			}
		} catch (Exception ex) {
			res = false;
		} finally {
			try { feedReader.close(); } catch(Exception e) {}
		}

		return res;
	}

	@SuppressLint("SimpleDateFormat")
	private static String buildUpdateQuery(Context context) {
		ArrayList<Post> posts = FeedCache.getInstance(context).getVisiblePosts();
		if (posts == null) {
			return "";
		}
		Date lowerDate = FeedCache.getInstance(context).getLastUpdated();
		if (lowerDate == null) {
			for (Post p : posts) {
				if (lowerDate == null) {
					lowerDate = p.getPublished();
				} else {
					if (p.getPublished().getTime() > lowerDate.getTime()) {
						lowerDate = p.getPublished();
					}
				}
			}
		}
		if (lowerDate == null) {
			return "";
		}
		lowerDate = new Date(lowerDate.getTime() + 60 * 1000); // Start one minute later, leaving the cached date as it is

		String startDate = new SimpleDateFormat("yyyy-MM-dd").format(lowerDate);
		String startHour = new SimpleDateFormat("HH:mm:00").format(lowerDate);
		return "&published-min=" + startDate + "T" + startHour;
	}

}
