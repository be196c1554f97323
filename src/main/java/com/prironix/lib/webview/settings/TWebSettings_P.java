/*
 * Applies a lighter variant of the shared preset: no drawing-cache or render-priority calls and no
 * app-cache size limit, the same flag-driven cache choice, a layer type chosen by API level, and a
 * wide viewport starting at the smallest scale.
 */
package com.prironix.lib.webview.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;

import com.prironix.lib.webview.TWebView;

public class TWebSettings_P implements IWebSettings {

	/**
	 * Suppresses lint's warnings about enabling JavaScript and about calls newer than the minimum
	 * API level.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void setWebSettings(TWebView mWebView, boolean bUseAppCache) {
		mWebView.requestFocus();
		mWebView.cancelLongPress();
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportZoom(false);
		settings.setSupportMultipleWindows(false);
		settings.setAllowFileAccess(false);
		if(bUseAppCache) {
			settings.setAppCacheEnabled(true);
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			settings.setAppCacheEnabled(false);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setNetworkAvailable(true);

		// Software layer below API 19, hardware layer from API 19 on.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		settings.setUseWideViewPort(true);
		mWebView.setInitialScale(1);

	}

}
