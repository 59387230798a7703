/*
 * Plain stand-in for the ad service's banner (Google Mobile Ads). It shows no ad: a loaded request
 * is kept as the view's tag and the banner shows as a grey strip.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setTag(request);
		setBackgroundColor(Color.LTGRAY);
	}

}
