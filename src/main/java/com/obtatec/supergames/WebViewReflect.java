/*
 * Turns on WebView settings through reflection, so that a WebSettings without the setter is
 * left as it is instead of failing.
 */
package com.obtatec.supergames;

import android.webkit.WebSettings;

public class WebViewReflect {
    private static final String TAG = "WebViewReflect";

    public static void setDomStorage(WebSettings settings) {
        try {
            settings.getClass().getMethod("setDomStorageEnabled", boolean.class).invoke(settings, true);
        } catch (Exception e) {
            LogUtils.log(TAG, "setDomStorageEnabled not available: " + e);
        }
    }
}
