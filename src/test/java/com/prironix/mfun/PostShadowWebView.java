/*
 * Records the URL and body of the last postUrl call and whether stopLoading ran, for tests to read
 * through Shadow.extract; each call overwrites the previous values.
 */
package com.prironix.mfun;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The device's part: Robolectric's WebView shadow drops postUrl; this one keeps it. */
@Implements(WebView.class)
public class PostShadowWebView extends ShadowWebView {
    public String postedUrl;
    public String postedBody;
    public boolean stopped;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        // Decoded with the platform's default charset.
        postedBody = new String(postData);
    }

    @Implementation
    protected void stopLoading() {
        stopped = true;
    }
}
