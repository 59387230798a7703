/*
 * Drives MainActivity and PostActivity under Robolectric with posts.txt served locally. Each test
 * starts the activity and waits until the background fetch has filled the title list. AsyncTask
 * results and image downloads arrive on the main looper, so every check that depends on them first
 * goes through StandInFeed.idleUntil. The tests cover the titles and cached thumbnails, the
 * category filter and its removal, the post screen's modes and video link, and the ad banner's
 * request.
 */
package com.pelnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.pelnorel.adapter.TitleAdapter;
import com.pelnorel.feed.FeedCache;
import com.pelnorel.feed.StoragePaths;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private HttpServer server;
	private MainActivity activity;
	private ListView titleList;

	@Before
	public void startApp() throws Exception {
		server = StandInFeed.start(Path.of("stubs/server/posts.txt"));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		titleList = activity.findViewById(R.id.titleList);
		StandInFeed.idleUntil(() -> titleList.getCount() > 0);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private List<String> shownTitles() {
		List<String> titles = new ArrayList<String>();
		// Only the rows the ListView has laid out count, so this reads what is on screen, not the
		// adapter.
		for (int i = 0; i < titleList.getChildCount(); i++) {
			titles.add(((TextView) titleList.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
		}
		return titles;
	}

	@Test
	public void titlesAndThumbnailsShowAfterTheFetch() throws Exception {
		assertEquals(4, titleList.getCount());
		assertEquals("Base fortalecedora", shownTitles().get(0));
		assertEquals("Francesinha vermelha", shownTitles().get(1));

		// The second row's thumbnail is downloaded into the cache, then shown from it.
		final File cacheFile = new File(StoragePaths.getCacheDir(activity), "vermelho.image");
		// Rows 1 and 2 are both waited for, so their downloads have finished before the server is
		// stopped below.
		final ImageView thumb = titleList.getChildAt(1).findViewById(R.id.imageThumb);
		final ImageView lastThumb = titleList.getChildAt(2).findViewById(R.id.imageThumb);
		StandInFeed.idleUntil(() -> thumb.getVisibility() == View.VISIBLE && lastThumb.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		// The cache name drops the extension and adds .image, so vermelho.png is stored as
		// vermelho.image.
		assertTrue(cacheFile.length() > 0);

		server.stop(0);
		// With the server stopped, a newly built row for the same post can get its image only from
		// the cache file.
		View row = titleList.getAdapter().getView(1, null, titleList);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageThumb).getVisibility());
		assertNotNull(((ImageView) row.findViewById(R.id.imageThumb)).getDrawable());

		// A download that fails after its row was taken for another post leaves the list working.
		cacheFile.delete();
		// azul.image is deleted too, so row 2's image must be downloaded again, and that download
		// fails because the server is stopped.
		new File(StoragePaths.getCacheDir(activity), "azul.image").delete();
		TitleAdapter adapter = new TitleAdapter(titleList, FeedCache.getInstance(activity).getVisiblePosts());
		// Row 2 is built by reusing the view just made for row 1, so both failing downloads target
		// one view. The progress bar must still end up hidden.
		final View recycled = adapter.getView(2, adapter.getView(1, null, titleList), titleList);
		StandInFeed.idleUntil(() -> recycled.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(View.GONE, recycled.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void chosenCategoryFiltersUntilItsFilterIsRemoved() throws Exception {
		Spinner spinner = activity.findViewById(R.id.categorySpinner);
		// Index 0 is the prompt, which onItemSelected ignores.
		assertEquals("Categorias", spinner.getItemAtPosition(0));
		// Position 3 is Decoradas: the prompt, then the sorted labels Azul, Cintilante and
		// Decoradas. That filter leaves two posts.
		spinner.setSelection(3);
		StandInFeed.idleUntil(() -> titleList.getCount() == 2);
		assertEquals("Decoradas", spinner.getItemAtPosition(3));
		assertEquals(2, titleList.getCount());
		// Position 6 is Vermelho, added as a second filter. MainActivity sets the spinner back to
		// the prompt after each choice, so each setSelection is a new selection.
		spinner.setSelection(6);
		ListView filterList = activity.findViewById(R.id.filterList);
		StandInFeed.idleUntil(() -> filterList.getChildCount() == 2);
		assertEquals(2, filterList.getChildCount());

		// Nothing is checked yet, so both filters stay and the list does not change.
		activity.findViewById(R.id.removeFiltersButton).performClick();
		StandInFeed.idleUntil(() -> filterList.getChildCount() == 2);
		assertEquals(2, titleList.getCount());
		// A row asked for again, as a layout pass does, leaves the checked row the one removed.
		filterList.getAdapter().getView(0, null, filterList);
		((CheckBox) filterList.getChildAt(1).findViewById(R.id.filterCheckBox)).setChecked(true);
		// Only the checked second row, Vermelho, goes, leaving Decoradas as the one filter.
		activity.findViewById(R.id.removeFiltersButton).performClick();
		StandInFeed.idleUntil(() -> filterList.getChildCount() == 1);
		assertEquals("Decoradas", ((TextView) filterList.getChildAt(0).findViewById(R.id.filterTextView)).getText());
		((CheckBox) filterList.getChildAt(0).findViewById(R.id.filterCheckBox)).setChecked(true);
		activity.findViewById(R.id.removeFiltersButton).performClick();
		// With no filter left, showPosts filters by an empty list, which shows all four posts.
		StandInFeed.idleUntil(() -> titleList.getCount() == 4);
		assertEquals(4, titleList.getCount());
		assertEquals(0, filterList.getCount());
	}

	@Test
	public void postShowsPhotosThenTextAndStartsItsVideo() throws Exception {
		// The third row is Unhas decoradas com listras. Robolectric records the Intent the click
		// starts instead of opening the screen, and the test builds PostActivity from it by hand.
		titleList.performItemClick(titleList.getChildAt(2), 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
		WebView webView = post.findViewById(R.id.postWebView);
		assertEquals("Unhas decoradas com listras", ((TextView) post.findViewById(R.id.postTitle)).getText());
		// Images mode is the first content loaded, and it carries the post's s640 photo.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("s640/azul.png"));

		post.findViewById(R.id.stepsButton).performClick();
		String text = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(text.contains("Pinte a base azul"));
		// Steps mode keeps the text and drops every image tag.
		assertFalse(text.contains("<img"));

		post.findViewById(R.id.videoButton).performClick();
		Intent video = shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The eleven-character id from the post's embed ends the watch address.
		assertEquals("https://www.youtube.com/watch?v=abcDEF12345", video.getDataString());

		titleList.performItemClick(titleList.getChildAt(0), 0, 0);
		post = Robolectric.buildActivity(PostActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// The first post has no video, so its button is hidden.
		assertEquals(View.GONE, post.findViewById(R.id.videoButton).getVisibility());
	}

	@Test
	public void adBannerGetsItsRequest() {
		// AdView keeps the request it was given as its tag, which is how this test sees that
		// onCreate loaded an ad.
		assertTrue(activity.findViewById(R.id.adView).getTag() instanceof AdRequest);
	}

}
