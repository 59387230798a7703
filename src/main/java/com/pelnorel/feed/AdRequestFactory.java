/*
 * Builds an ad request with the Google Mobile Ads builder, registering three device IDs as test
 * devices.
 */
package com.pelnorel.feed;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

	public static AdRequest createAdRequest() {

        AdRequest.Builder request = new AdRequest.Builder();

        request.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        request.addTestDevice("408FBBADEE26814C833F1FB2973FF059");

        request.addTestDevice("4E95E4E1294EB5989609D685A9852D6D");

        return request.build();
	}

}
