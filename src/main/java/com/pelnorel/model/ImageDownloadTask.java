package com.pelnorel.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one image into its cache file in the background and hands the decoded bitmap to the
 * listener on the main thread. A failed download deletes the partial file and hands on null.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {

	public interface ImageDownloadListener {
		void onImageDownloaded(Bitmap bitmap);
	}

	private File cacheFile;
	private String url;
	private int index;
	private ImageDownloadListener listener;

	public ImageDownloadTask(File cacheFile, String url, int index, ImageDownloadListener listener) {
		this.cacheFile = cacheFile;
		this.url = url;
		this.index = index;
		this.listener = listener;
	}

	/**
	 * The list position that the image belongs to.
	 */
	public int getIndex() {
		return index;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			InputStream is = new URL(url).openStream();
			OutputStream os = new FileOutputStream(cacheFile);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = is.read(buffer)) != -1) {
					os.write(buffer, 0, read);
				}
			} finally {
				is.close();
				os.close();
			}
			return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			cacheFile.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		listener.onImageDownloaded(bitmap);
	}

}
