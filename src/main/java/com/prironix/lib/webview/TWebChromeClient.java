package com.prironix.lib.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient of TAMainWebView; keeps the platform's default handling.
 */
public class TWebChromeClient extends WebChromeClient {
    private Context m_Context = null;

    public TWebChromeClient(Context context) {
        m_Context = context;
    }
}
