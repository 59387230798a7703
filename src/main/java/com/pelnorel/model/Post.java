package com.pelnorel.model;

import f.a.a.j;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One blog post with plain values only, since FeedCache writes the posts to feed.serialize.
 */
public class Post implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String thumbnailUrl;
	private ArrayList<String> labels;
	private Date published;
	private String content;

	/**
	 * Blogger thumbnail addresses carry their size as a path segment. For example, .../s72-c/a.jpg
	 * with a thumbSize of 200 becomes .../s200-c/a.jpg.
	 */
	public Post(j entry, int thumbSize) {
		this.id = entry.c();
		this.title = entry.d();
		this.published = entry.e();
		this.labels = new ArrayList<String>(entry.a());
		this.content = entry.b();
		if (entry.f() != null) {
			this.thumbnailUrl = entry.f().replaceFirst("/s\\d+-c/", "/s" + thumbSize + "-c/");
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public ArrayList<String> getLabels() {
		return labels;
	}

	public Date getPublished() {
		return published;
	}

	public String getContent() {
		return content;
	}

}
