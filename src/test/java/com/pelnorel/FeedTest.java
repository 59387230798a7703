/*
 * Checks FeedFetcher and FeedCache against a local feed server. Each test starts a fresh server,
 * which points the feed.url property at it and forgets the FeedCache singleton, so each
 * getInstance afterwards rebuilds the cache from the file on disk. The tests cover incremental
 * fetching with published-min, keeping the cache on a failed fetch, reading the cache file back
 * and deleting an unreadable one, label sorting and case-insensitive filtering, and the storage
 * cleanup at start.
 */
package com.pelnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnorel.adapter.TitleAdapter;

import com.pelnorel.feed.FeedCache;
import com.pelnorel.feed.FeedFetcher;
import com.pelnorel.feed.StoragePaths;
import com.pelnorel.model.Post;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	private Context context = RuntimeEnvironment.getApplication();
	private Path data;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		data = Files.createTempFile("posts", ".txt");
		// Serving a temporary copy lets a test append posts without changing the file that the
		// other tests read.
		Files.copy(Path.of("stubs/server/posts.txt"), data, StandardCopyOption.REPLACE_EXISTING);
		server = StandInFeed.start(data);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Post post : FeedCache.getInstance(context).getVisiblePosts()) {
			titles.add(post.getTitle());
		}
		return titles;
	}

	@Test
	public void fetchTakesValidPostsThenOnlyThoseAfterTheLastUpdate() throws Exception {
		// A cache with no posts and no update date fetches everything.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(StoragePaths.getFeedFilePath(context)))) {
			out.writeObject(new ArrayList<Object>(Arrays.asList(null, new ArrayList<Post>())));
		}
		// Forgetting the singleton after writing makes the next getInstance read this file rather
		// than the cache built when the server started.
		StandInFeed.resetCache();
		assertTrue(FeedFetcher.fetchNewPosts(context));
		assertEquals(Arrays.asList("Base fortalecedora", "Francesinha vermelha", "Unhas decoradas com listras",
				"Esmalte rosa cintilante"), titles());
		Post post = FeedCache.getInstance(context).getVisiblePosts().get(1);
		assertEquals(Arrays.asList("Vermelho", "Decoradas"), post.getLabels());
		// The expected size is 100 times the display density, cut to an int. At density 1.5 the
		// feed's /s72-c/ segment becomes /s150-c/.
		assertTrue(post.getThumbnailUrl().endsWith("/img/s" + (int) (100 * context.getResources().getDisplayMetrics().density) + "-c/vermelho.png"));
		// The first post's address is expected to be null, which Post leaves when its entry has no
		// media:thumbnail.
		assertNull(FeedCache.getInstance(context).getVisiblePosts().get(0).getThumbnailUrl());

		// published-min leaves out every post already fetched, and the last update stays.
		Date lastUpdated = new Date(FeedCache.getInstance(context).getLastUpdated().getTime());
		// false means nothing new came, and the last update date must then not move.
		assertFalse(FeedFetcher.fetchNewPosts(context));
		assertEquals(lastUpdated, FeedCache.getInstance(context).getLastUpdated());
		// A post dated after everything fetched passes the published-min that the fetcher now
		// sends, so one more title appears.
		Files.writeString(data, "109|2026-12-01T10:00:00Z|Esmalte verde|Verde|verde|Novo.\n", StandardOpenOption.APPEND);
		assertTrue(FeedFetcher.fetchNewPosts(context));
		assertEquals(5, titles().size());
		// Its thumbnail address ends in a name with no extension.
		View row = new TitleAdapter(new ListView(context), FeedCache.getInstance(context).getVisiblePosts()).getView(0, null, null);
		// Only the title is checked: the point is that getView builds the row for this post
		// without failing.
		assertEquals("Esmalte verde", ((TextView) row.findViewById(R.id.titleTextView)).getText());
	}

	@Test
	public void failedFetchKeepsTheCache() throws Exception {
		FeedFetcher.fetchNewPosts(context);
		// Port 1 on the loopback address normally refuses the connection, so the fetch fails. The
		// property stays set, but the next test's StandInFeed.start sets it again.
		System.setProperty("feed.url", "http://127.0.0.1:1/feeds");
		assertFalse(FeedFetcher.fetchNewPosts(context));
		// The four posts from the first fetch are still visible after the failure.
		assertEquals(4, titles().size());
	}

	@Test
	public void cacheIsReadBackAndAnUnreadableFileIsDeleted() throws Exception {
		FeedFetcher.fetchNewPosts(context);
		List<String> fetched = titles();
		// Forgetting the singleton forces the next getInstance to read the posts back from the
		// cache file.
		StandInFeed.resetCache();
		assertEquals(fetched, titles());

		File file = new File(StoragePaths.getFeedFilePath(context));
		Files.writeString(file.toPath(), "not a cache");
		StandInFeed.resetCache();
		// A file that cannot be read as the cache gives null posts, not an empty list, and is
		// deleted.
		assertNull(FeedCache.getInstance(context).getVisiblePosts());
		assertFalse(file.exists());
	}

	@Test
	public void labelsComeSortedOnceAfterThePromptAndFilterIgnoringCase() throws Exception {
		FeedFetcher.fetchNewPosts(context);
		FeedCache cache = FeedCache.getInstance(context);
		assertEquals(Arrays.asList("Categorias", "Azul", "Cintilante", "Decoradas", "Rosa", "Tratamento", "Vermelho"),
				cache.getLabelsWith("Categorias"));

		// Names in other letter cases still match the labels Decoradas and Tratamento. Filtering
		// by both names leaves three of the four posts.
		cache.filterByLabels(new ArrayList<String>(Arrays.asList("decoradas", "TRATAMENTO")));
		assertEquals(Arrays.asList("Base fortalecedora", "Francesinha vermelha", "Unhas decoradas com listras"), titles());
		// An empty filter list shows every post again.
		cache.filterByLabels(new ArrayList<String>());
		assertEquals(4, titles().size());
	}

	private void startAndWaitForTheFetch() throws InterruptedException {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The fetch runs on AsyncTask's thread pool, so waiting until no thread there is active
		// waits for the fetch. The main looper is idled meanwhile so that its result is delivered.
		StandInFeed.idleUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
	}

	@Test
	public void oldStorageIsEmptiedOnTheFirstStartOnly() throws Exception {
		// The file sits directly in the storage directory, where MainActivity's CacheCleaner call
		// removes it on the first start.
		File old = new File(StoragePaths.getStorageDir(context), "old.image");
		assertTrue(old.createNewFile());
		startAndWaitForTheFetch();
		assertFalse(old.exists());

		assertTrue(old.createNewFile());
		// The second start leaves the recreated file in place, so the cleanup does not run again.
		startAndWaitForTheFetch();
		assertTrue(old.exists());
	}

}
