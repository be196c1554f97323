/*
 * Contract for applying a preset of WebView settings, with an app-cache flag.
 */
package com.prironix.lib.webview.settings;

import com.prironix.lib.webview.TWebView;

public interface IWebSettings {
	public void setWebSettings(TWebView mWebView, boolean bUseAppCache);
}
