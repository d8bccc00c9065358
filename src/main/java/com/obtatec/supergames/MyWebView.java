/*
 * The WebView that the browser layout holds under R.id.web.
 */
package com.obtatec.supergames;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
