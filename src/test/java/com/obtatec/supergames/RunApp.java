/*
 * The start: runs the app under Robolectric the way the launcher does. It takes the app's launch
 * intent from the package manager, adds the "url" extra from -Durl=..., starts WebViewActivity
 * and prints the URL that the WebView loaded. Run with:
 *   mvn -q test -Dtest=RunApp -Durl=https://example.com/
 */
package com.obtatec.supergames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("url", System.getProperty("url"));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, launch).setup().get();
        WebView web = activity.findViewById(R.id.web);
        System.out.println("Loaded: " + shadowOf(web).getLastLoadedUrl());
    }
}
