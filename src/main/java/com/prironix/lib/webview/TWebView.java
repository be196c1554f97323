package com.prironix.lib.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 1. 클래스   명 : TWebView .
 * 2. Function 명 : TWebView
 * 3. 설명        : 흰색 배경의 WebView
 * 4. 제한        : 없음
 * 5. 사용법      : 없음
 * 6. input       : 없음
 * 7. Result      : 없음
 */
public class TWebView extends WebView {

    public TWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor sets the white background. Instances built through the AttributeSet
     * constructors keep the WebView default.
     */
    public TWebView(Context ctx) {
        super(ctx);
        // 초기설정
        setBackgroundColor(Color.WHITE);
    }
}
