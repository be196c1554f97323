/*
 * Applies the same preset as TWebSettings01, then lays pages out on a wide viewport that starts
 * fully zoomed out.
 */
package com.prironix.lib.webview.settings;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;

import com.prironix.lib.webview.TWebView;

public class TWebSettings02 implements IWebSettings{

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
			settings.setAppCacheMaxSize(8*1024*1024);
			// With the flag set, expired cached copies are still used and the network only fills
			// gaps.
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			settings.setAppCacheEnabled(false);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setNetworkAvailable(true);
		
		// API 19 (KitKat) is the switch point: a software layer below it and a hardware layer from
		// it on.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		settings.setUseWideViewPort(true);
		// The initial scale is a percentage, and 1 asks for the smallest, so together with the
		// wide viewport and overview mode the page starts scaled to fit the view's width.
		mWebView.setInitialScale(1);

	}

}
