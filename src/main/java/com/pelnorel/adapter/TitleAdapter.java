/*
 * Fills a list with post titles and thumbnails, reading each thumbnail from a file in the app
 * cache directory when one exists and otherwise downloading it with ImageDownloadTask. Downloads
 * run one at a time: currentTask is the running one, pendingTasks keeps at most two waiting, and
 * each finished download starts the next waiting task whose row is still on screen. Each holder
 * records the position it shows, so a download that finishes after its row was reused recycles the
 * bitmap instead of showing it.
 */
package com.pelnorel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnorel.R;
import com.pelnorel.feed.StoragePaths;
import com.pelnorel.model.ImageDownloadTask;
import com.pelnorel.model.Post;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class TitleAdapter extends BaseAdapter {
	
	public static class TitleHolder {
		public TextView title;
		public ImageView thumb;
		public ProgressBar progress;
		public int position;
	}
	
	private ArrayList<Post> posts;
	/**
	 * Set once in the constructor, zero for a null list, so getCount does not follow later changes
	 * to posts.
	 */
	private int count = 0;
	private ListView listView;
	private String cachePath;
	private LayoutInflater inflater;

	private ImageDownloadTask currentTask = null;
	private List<ImageDownloadTask> pendingTasks = new ArrayList<ImageDownloadTask>();

	public TitleAdapter(ListView listView, ArrayList<Post> posts) {
		this.posts = posts;
		this.listView = listView;
		if (posts == null) {
			this.count = 0;
		} else {
			this.count = posts.size();
		}
		cachePath = StoragePaths.getCacheDir(listView.getContext());
		inflater = (LayoutInflater) listView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void loadThumbnail(final TitleAdapter adapter, final File cacheFile, final String thumbnailUrl, final TitleHolder holder, final int position) {
		ImageDownloadTask task = new ImageDownloadTask(cacheFile, thumbnailUrl, position, new ImageDownloadTask.ImageDownloadListener() {
			
			@Override
			public void onImageDownloaded(Bitmap bitmap) {
				currentTask = null;
				// getView resets holder.position whenever the row is rebound, so a mismatch means
				// the row now shows another post.
				if (holder != null && holder.thumb != null && holder.position == position) {
					holder.thumb.setImageBitmap(bitmap);
					holder.thumb.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else if (bitmap != null) {
					bitmap.recycle();
				}
				startNextDownload();
			}
			
			// Takes waiting tasks oldest first and recursively skips those whose row has scrolled
			// off screen, so it starts at most one task.
			void startNextDownload() {
				currentTask = null;
				if (pendingTasks.size() > 0) {
					currentTask = pendingTasks.get(0);
					pendingTasks.remove(0);
					
					int index = currentTask.getIndex();
					if (adapter.isPositionVisible(index)) {
						currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						startNextDownload();
					}
				}
			}
		});
		
		if (currentTask != null) {
			pendingTasks.add(task);
			// Keep only the most recent pending downloads
			if (pendingTasks.size() > 2) {
				// Example: with a task running and rows 5 and 6 waiting, a request for row 7 drops
				// row 5, leaving 6 and 7.
				pendingTasks.remove(0);
			}
		} else {
			currentTask = task;
			currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Inclusive check against the ListView's current first and last visible positions.
	 */
	public boolean isPositionVisible(int position) {
		return position >= listView.getFirstVisiblePosition()
				&& position <= listView.getLastVisiblePosition();
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TitleHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_titles, null);

			holder = new TitleHolder();

			holder.title = convertView.findViewById(R.id.titleTextView);
			holder.thumb = convertView.findViewById(R.id.imageThumb);
			holder.progress = convertView.findViewById(R.id.progressBar);
		} else {
			// Recycled rows carry the holder set as their tag at the end of this method; the old
			// drawable's callback is cleared before a new image replaces it.
			holder = (TitleHolder) convertView.getTag();
			Drawable drawable = holder.thumb.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}
		holder.position = position;
		// The thumbnail stays hidden behind the progress bar until a bitmap is set below or by the
		// download listener.
		holder.thumb.setVisibility(View.INVISIBLE);
		holder.progress.setVisibility(View.VISIBLE);
		
		holder.title.setText(posts.get(position).getTitle());
		
		String thumbnailUrl = posts.get(position).getThumbnailUrl();
		if (thumbnailUrl != null) {
			
			// The cache name is the URL's last path segment with its extension replaced. For
			// example, .../abc/photo.jpg gives photo.image. A segment with no extension, such as
			// the size segment .../s200-c that many posts share, gives the URL's hash code instead.
			List<String> pathSegments = Uri.parse(thumbnailUrl).getPathSegments();
			String fullName = pathSegments.isEmpty() ? "" : pathSegments.get(pathSegments.size() - 1);
			int extensionPos = fullName.lastIndexOf(".");
			String name = extensionPos == -1 ? String.valueOf(thumbnailUrl.hashCode()) : fullName.substring(0, extensionPos);
			name += ".image";

			File cacheFile = new File(cachePath, name);
			
			boolean updateCache = true;
			try {
				// Only a readable regular file with nonzero length counts as cached; an exception
				// while checking leaves updateCache true, so the image is downloaded again.
				if (cacheFile.exists() && cacheFile.isFile() && cacheFile.canRead() && cacheFile.length() > 0) {
					updateCache = false;
				}
			} catch (Exception e) {}

			if (updateCache) {
				loadThumbnail(this, cacheFile, thumbnailUrl, holder, position);
			} else {
				try {
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(cacheFile));
					holder.thumb.setImageBitmap(BitmapFactory.decodeStream(bis));
					bis.close();
					holder.thumb.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
				} catch (Exception e) {
					// A read failure deletes the cached file so a later bind downloads it again;
					// until then the row keeps showing the progress bar.
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
				}
			}
		}

		convertView.setTag(holder);

		return convertView;
	}
	
}
