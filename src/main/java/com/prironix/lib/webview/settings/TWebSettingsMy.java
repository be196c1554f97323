/*
 * Applies the shared WebView preset with caching always off and a wide viewport, and leaves the
 * layer type untouched.
 */
package com.prironix.lib.webview.settings;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;

import com.prironix.lib.webview.TWebView;

public class TWebSettingsMy implements IWebSettings{

	@Override
	public void setWebSettings(TWebView mWebView, boolean bUseAppCache) {
		mWebView.requestFocus();
		mWebView.cancelLongPress();
		mWebView.setWillNotCacheDrawing(true);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(RenderPriority.HIGH);
		settings.setGeolocationEnabled(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportZoom(false);
		settings.setSupportMultipleWindows(false);
		settings.setAllowFileAccess(false);
		// bUseAppCache is never read: the app cache stays off and every load bypasses the cache.
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setNetworkAvailable(true);
		
		settings.setUseWideViewPort(true);
		// Scale 1 percent requests the smallest zoom, so with the wide viewport the page opens
		// scaled to fit the width.
		mWebView.setInitialScale(1);

	}

}
