package com.prironix.lib.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient of TAMainWebView; keeps the platform's default handling.
 */
public class TWebChromeClient extends WebChromeClient {
    public TWebChromeClient(Context context) {
    }
}
