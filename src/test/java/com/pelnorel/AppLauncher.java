/*
 * Runs the whole app in a Robolectric test as a launcher rather than a check. It serves posts.txt
 * over a local HTTP server, starts MainActivity and waits on the main looper in two stages: first
 * for the titles the background fetch brings, then for each visible row with a thumbnail to hide
 * its progress bar. Only then does it print the titles and spinner entries and render the window
 * into a PNG.
 */
package com.pelnorel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelnorel.model.Post;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Path;

/**
 * Starts the app under Robolectric against the stand-in feed server, lets the fetch and the
 * thumbnails finish, prints what the screen shows and writes target/screenshot.png.
 * Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		HttpServer server = StandInFeed.start(Path.of("stubs/server/posts.txt"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView titles = activity.findViewById(R.id.titleList);
		StandInFeed.idleUntil(() -> titles.getCount() > 0);
		StandInFeed.idleUntil(() -> {
			for (int i = 0; i < titles.getChildCount(); i++) {
				// getChildAt counts from the first visible row, so the adapter position adds
				// getFirstVisiblePosition. Rows whose post has no thumbnail address are not waited
				// for.
				Post post = (Post) titles.getItemAtPosition(titles.getFirstVisiblePosition() + i);
				if (post.getThumbnailUrl() != null && titles.getChildAt(i).findViewById(R.id.progressBar).getVisibility() == View.VISIBLE) {
					return false;
				}
			}
			return true;
		});
		// The server stops only here because the thumbnail downloads above still need it.
		server.stop(0);

		for (int i = 0; i < titles.getCount(); i++) {
			System.out.println("Título: " + ((Post) titles.getItemAtPosition(i)).getTitle());
		}
		Spinner categories = activity.findViewById(R.id.categorySpinner);
		for (int i = 0; i < categories.getCount(); i++) {
			System.out.println("Categoria: " + categories.getItemAtPosition(i));
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Tela: target/screenshot.png");
	}

}
