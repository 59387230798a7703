/*
 * Keeps one shared in-memory copy of the feed: the posts, the last update time, a label list built
 * from the posts and an optional filtered list. The first getInstance call loads posts and date
 * from a serialized file in the cache directory and drops posts with excluded labels; updatePosts
 * merges new entries, resets the labels and writes the file back. getVisiblePosts gives the
 * filtered list after filterByLabels and all posts otherwise, and posts stays null when nothing
 * was loaded.
 */
package com.pelnorel.feed;

import android.content.Context;

import com.pelnorel.model.Post;

import f.a.a.j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FeedCache {

	private static FeedCache instance;

	private int thumbSize;

	private Context context;
	private ArrayList<Post> posts;
	private Date lastUpdated;
	private ArrayList<String> labels;
	
	private ArrayList<Post> visiblePosts;
	private ArrayList<String> selectedFilters;
	
	private FeedCache(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Pixels for 100 density-independent pixels, e.g. 200 at density 2.0; each new Post gets
		// this size.
		this.thumbSize = (int) (100 * density);

		this.context = context;
		this.selectedFilters = new ArrayList<String>();
		
		loadFromDisk();
	}

	public static FeedCache getInstance(Context context) {
		if (instance == null) {
			instance = new FeedCache(context);
		}
		return instance;
	}

	private boolean hasValidLabels(List<String> strLabels) {
		for (String label : strLabels) {
			if (!isValidLabel(label)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Collects each distinct label of all posts, sorts them and puts filter first, e.g. labels b
	 * and a with filter All give [All, a, b]; posts must not be null.
	 */
	private void buildLabels(String filter) {
		labels = new ArrayList<String>();
		int postsCount = posts.size();
		for (int i = 0; i < postsCount; i++) {
			List<String> strLabels = posts.get(i).getLabels();
			int strLabelsCount = strLabels.size();
			for (int j = 0; j < strLabelsCount; j++) {
				String currLabel = strLabels.get(j);

				int labelsCount = labels.size();
				boolean containsLabel = false;
				for (int k = 0; k < labelsCount; k++) {
					if (!isValidLabel(currLabel) || currLabel.equals(labels.get(k))) {
						k = labelsCount;
						containsLabel = true;
					}
				}
				if (!containsLabel) {
					labels.add(currLabel);
				}
			}
		}
		Collections.sort(labels);
		labels.add(0, filter);
	}
	
	private boolean isValidLabel(String label) {
		// Three labels are excluded, compared ignoring case; a post with any of them is dropped on
		// load and skipped in updatePosts.
		return (!label.equalsIgnoreCase("notícias") && !label.equalsIgnoreCase("sorteios") && !label.equalsIgnoreCase("livros"));
	}

	private void removeInvalidPosts() {
		int count = posts.size();
		for (int i = 0; i < count; i++) {
			if (!hasValidLabels(posts.get(i).getLabels())) {
				posts.remove(i);
				count = posts.size();
				// Restart the scan from the first post
				i = -1;
			}
		}
	}
	
	/**
	 * The file holds a two-item list, the date then the posts, as saveToDisk writes it; any
	 * failure deletes the file and leaves both fields null.
	 */
	private void loadFromDisk() {
		File file = new File(StoragePaths.getFeedFilePath(context));
		FileInputStream fis = null;
		try {
			if (file.exists() && file.canRead()) {
				fis = new FileInputStream(StoragePaths.getFeedFilePath(context));
				ObjectInputStream ois = new ObjectInputStream(fis);
				
				ArrayList<Object> data = (ArrayList<Object>) ois.readObject();
				lastUpdated = (Date) data.get(0);
				posts = (ArrayList<Post>) data.get(1);
				
				removeInvalidPosts();
				
				ois.close();
			} else {
				lastUpdated = null;
				posts = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();

			lastUpdated = null;
			posts = null;
		} finally {
			try { fis.close(); } catch(Exception e) {}
		}
	}

	private void saveToDisk() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(StoragePaths.getFeedFilePath(context));
			ObjectOutputStream oos = new ObjectOutputStream(fos);

			ArrayList<Object> data = new ArrayList<Object>();
			data.add(lastUpdated);
			data.add(posts);

			oos.writeObject(data);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { fos.close(); } catch(Exception e) {}
		}
	}
	
	public ArrayList<String> getLabels() {
		return labels;
	}
	
	/**
	 * Builds labels only when none exist, so filter matters only on the first call after
	 * construction or updatePosts; later calls return the same list whatever filter is passed.
	 */
	public ArrayList<String> getLabelsWith(String filter) {
		if (labels == null) {
			buildLabels(filter);
		}
		return labels;
	}
	
	/**
	 * An empty list leaves visiblePosts null, so all posts stay visible; otherwise a post is kept
	 * when any of its labels equals any filter ignoring case.
	 */
	public void filterByLabels(ArrayList<String> filters) {
		clearFilters();
		selectedFilters = filters;
		
		int filtersCount = filters.size();
		if (filtersCount > 0) {
			visiblePosts = new ArrayList<Post>();
			int postsCount = posts.size();
			for (int i = 0; i < postsCount; i++) {
				List<String> strLabels = posts.get(i).getLabels();
				int strLabelsCount = strLabels.size();
				boolean hasSelectedLabel = false;
				for (int j = 0; j < strLabelsCount; j++) {
					for (int k = 0; k < filtersCount; k++) {
						if (strLabels.get(j).equalsIgnoreCase(filters.get(k))) {
							k = filtersCount;
							j = strLabelsCount;
							hasSelectedLabel = true;
						}
					}
				}
				if (hasSelectedLabel) {
					visiblePosts.add(posts.get(i));
				}
			}
		}
	}
	
	/**
	 * Walks entries from last to first and inserts each at index 0, so new entries end up first in
	 * their given order; it skips those whose b() contains "<dont-get>", those with an excluded
	 * label and ids already present.
	 */
	public void updatePosts(List<j> entries, Date lastUpdated) {
		if (posts == null) {
			posts = new ArrayList<Post>();
		}

		if (entries != null) {
			for (int i = entries.size() - 1; i >= 0; i--) {
				if (entries.get(i).b().contains("<dont-get>")) {
					continue;
				}
				
				List<String> strLabels = entries.get(i).a();
				if (hasValidLabels(strLabels)) {
					Post p = new Post(entries.get(i), thumbSize);
	
					boolean duplicatePost = false;
					String currentPostId = p.getId();
					for (Post postInList : posts) {
						if (postInList.getId().equals(currentPostId)) {
							duplicatePost = true;
						}
					}
	
					if (!duplicatePost) {
						posts.add(0, p);
					}
				}
			}
		}
		this.lastUpdated = lastUpdated;
		// New posts may bring new labels.
		labels = null;
		saveToDisk();
	}
	
	public ArrayList<String> getSelectedLabels() {
		return selectedFilters;
	}
	
	public ArrayList<Post> getVisiblePosts() {
		return visiblePosts == null ? posts : visiblePosts;
	}
	
	public Date getLastUpdated() {
		return lastUpdated;
	}
	
	public void clearFilters() {
		selectedFilters = new ArrayList<String>();
		visiblePosts = null;
	}

}
