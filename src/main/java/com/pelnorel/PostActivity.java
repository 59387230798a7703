/*
 * Reads the Post passed as a serialized intent extra and derives its video id once with HtmlUtils.
 * It then renders the same post content into one WebView in whichever HtmlUtils mode the pressed
 * button asks for, starting in the images mode. The video id decides whether the video button is
 * shown and forms the watch address that button opens. The activity itself is the click listener
 * for all three buttons.
 */
package com.pelnorel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnorel.feed.HtmlUtils;
import com.pelnorel.model.Post;

/**
 * Shows one post: its photos or its step-by-step text, and its video where it has one.
 */
public class PostActivity extends Activity implements View.OnClickListener {

	/**
	 * Key under which MainActivity puts the Post itself, so the value must stay Serializable.
	 */
	public static final String EXTRA_POST = "post";

	private Post post;
	private String videoId;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);

		post = (Post) getIntent().getSerializableExtra(EXTRA_POST);
		videoId = HtmlUtils.extractVideoId(post.getContent());
		webView = findViewById(R.id.postWebView);
		((TextView) findViewById(R.id.postTitle)).setText(post.getTitle());

		findViewById(R.id.photosButton).setOnClickListener(this);
		findViewById(R.id.stepsButton).setOnClickListener(this);
		findViewById(R.id.videoButton).setOnClickListener(this);
		// With a null id the button is hidden, so onClick's last branch is reached only for a post
		// that has a video.
		findViewById(R.id.videoButton).setVisibility(videoId == null ? View.GONE : View.VISIBLE);

		showContent(HtmlUtils.MODE_IMAGES);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photosButton) {
			showContent(HtmlUtils.MODE_IMAGES);
		} else if (v.getId() == R.id.stepsButton) {
			showContent(HtmlUtils.MODE_CLEAN);
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
		}
	}

	private void showContent(int mode) {
		webView.loadDataWithBaseURL(null, HtmlUtils.buildHtml(post.getContent(), mode), "text/html", "utf-8", null);
	}

}
