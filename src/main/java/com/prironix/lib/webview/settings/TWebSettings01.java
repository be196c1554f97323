/*
 * Applies one preset to a TWebView: JavaScript on; zoom, extra windows, geolocation and file
 * access off; caching chosen by the flag; and a rendering layer picked by API level.
 */
package com.prironix.lib.webview.settings;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;

import com.prironix.lib.webview.TWebView;

public class TWebSettings01 implements IWebSettings{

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
		if(bUseAppCache) {
			settings.setAppCacheEnabled(true);
			// The limit is in bytes: 8*1024*1024 = 8,388,608, that is 8 MiB.
			settings.setAppCacheMaxSize(8*1024*1024);
			// Cached copies are used even when expired, and the network is used only when none
			// exists.
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			settings.setAppCacheEnabled(false);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setNetworkAvailable(true);
		
		// Below API 19 (KitKat) the view draws in software; from 19 on it gets a hardware layer.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

	}

}
