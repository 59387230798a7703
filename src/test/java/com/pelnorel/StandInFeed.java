package com.pelnorel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnorel.feed.FeedCache;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import blogger.FeedServer;

/**
 * Test helper: starts the stand-in feed server, points the app at it and forgets the cache
 * singleton, which outlives a test.
 */
public class StandInFeed {

	public static HttpServer start(Path dataFile) throws Exception {
		HttpServer server = FeedServer.start(0, dataFile);
		System.setProperty("feed.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/feeds/1/posts/default");
		resetCache();
		return server;
	}

	public static void resetCache() throws Exception {
		Field instance = FeedCache.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper, where AsyncTask results arrive, until done or ten seconds pass. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

}
