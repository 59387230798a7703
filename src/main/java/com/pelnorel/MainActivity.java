package com.pelnorel;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;
import com.pelnorel.adapter.CategoryAdapter;
import com.pelnorel.adapter.FilterAdapter;
import com.pelnorel.adapter.TitleAdapter;
import com.pelnorel.feed.AdRequestFactory;
import com.pelnorel.feed.CacheCleaner;
import com.pelnorel.feed.FeedCache;
import com.pelnorel.feed.FeedFetcher;
import com.pelnorel.model.Post;

import java.util.ArrayList;

/**
 * Lists the cached posts at once, fetches new ones in the background and lists them anew when the
 * fetch brings any. A chosen category becomes an active filter; checked filters can be removed.
 */
public class MainActivity extends Activity {

	private FeedCache feedCache;
	private ListView titleList;
	private ListView filterList;
	private Spinner categorySpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		CacheCleaner.clearOldCache(this);
		((AdView) findViewById(R.id.adView)).loadAd(AdRequestFactory.createAdRequest());

		feedCache = FeedCache.getInstance(getApplicationContext());
		titleList = findViewById(R.id.titleList);
		filterList = findViewById(R.id.filterList);
		categorySpinner = findViewById(R.id.categorySpinner);

		titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, PostActivity.class);
				intent.putExtra(PostActivity.EXTRA_POST, (Post) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
		findViewById(R.id.removeFiltersButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FilterAdapter adapter = (FilterAdapter) filterList.getAdapter();
				// Walks backwards, since each removal shifts the later indexes.
				for (int i = adapter.getCount() - 1; i >= 0; i--) {
					if (adapter.isFilterChecked(i)) {
						adapter.removeFilter(i);
					}
				}
				showPosts();
			}
		});
		showPosts();

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return FeedFetcher.fetchNewPosts(getApplicationContext());
			}

			@Override
			protected void onPostExecute(Boolean updated) {
				if (updated) {
					showPosts();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Filters again by the active filters (none: all posts) and sets new adapters, since
	 * TitleAdapter's count is fixed at construction. The categories are built when there are posts,
	 * and again once a fetch has made FeedCache drop its labels.
	 */
	private void showPosts() {
		feedCache.filterByLabels(feedCache.getSelectedLabels());
		titleList.setAdapter(new TitleAdapter(titleList, feedCache.getVisiblePosts()));
		filterList.setAdapter(new FilterAdapter(this, feedCache.getSelectedLabels()));

		if ((categorySpinner.getAdapter() == null || feedCache.getLabels() == null) && feedCache.getVisiblePosts() != null) {
			final ArrayList<String> categories = feedCache.getLabelsWith(getString(R.string.category_prompt));
			categorySpinner.setAdapter(new CategoryAdapter(this, categories));
			categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Index 0 is the prompt.
					if (position > 0) {
						if (!feedCache.getSelectedLabels().contains(categories.get(position))) {
							feedCache.getSelectedLabels().add(categories.get(position));
						}
						categorySpinner.setSelection(0);
						showPosts();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

}
