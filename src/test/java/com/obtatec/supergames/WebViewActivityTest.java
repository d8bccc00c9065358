/*
 * Drives WebViewActivity under Robolectric through its shadows. Each test starts the activity with
 * a "url" extra, then calls the WebView's client, chrome client or download listener, or clicks
 * the buttons, and checks the loaded URL, history position, overlay visibility, which buttons are
 * enabled, and the intents or broadcasts sent. Connectivity is faked by setting the active network
 * on the shadow ConnectivityManager. Each broadcast is followed by idling the main looper so that
 * receivers run. NO_NET is the page the activity loads when it is offline.
 */
package com.obtatec.supergames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String URL = "https://games.example.com/";
    private static final String PAGE2 = "https://games.example.com/two";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * start() overwrites these fields, so a test that starts twice must keep its own reference to
     * the first activity.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private MyWebView web;

    private void start() {
        controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", URL)).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.web);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Setting a null active network reads as no connection; otherwise a connected Wi-Fi network is
     * reported.
     */
    private void setConnected(boolean connected) {
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheUrlWithItsSettingsAndOnlyTheCustomBar() {
        start();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Only these three display flags are kept before comparing, so other options cannot change
        // the result; of the three, only the custom view may be shown.
        int shown = activity.getActionBar().getDisplayOptions() & (ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, shown);
        assertTrue(view(R.id.finish).isEnabled());
        assertFalse(view(R.id.previous_page).isEnabled());
        assertFalse(view(R.id.next_page).isEnabled());
        assertFalse(view(R.id.refresh).isEnabled());
        assertNotEquals(View.VISIBLE, view(R.id.loading_page).getVisibility());
    }

    /**
     * Started offline, the activity loads NO_NET and sends the alert broadcast. A connectivity
     * change that arrives while still offline changes nothing. Once the device is connected, the
     * activity reloads the URL one time and unregisters its receiver. An activity destroyed while
     * still offline also unregisters.
     */
    @Test
    public void offlineStartShowsTheOfflinePageAndReloadsOnceWhenConnected() {
        setConnected(false);
        start();
        assertEquals(WebViewActivity.NO_NET, shadowOf(web).getLastLoadedUrl());
        // get(0) expects the alert to be the first broadcast the app sent in this test.
        Intent alert = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("gn.android.intent.action.SHOW_3GWIFIALERT", alert.getAction());
        assertEquals(app.getPackageName(), alert.getStringExtra("appname"));

        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        broadcast(change);
        assertEquals(WebViewActivity.NO_NET, shadowOf(web).getLastLoadedUrl());

        setConnected(true);
        broadcast(change);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // No receiver is left after the reload, so a later connectivity change cannot reload the
        // page again.
        assertTrue(shadowOf(app).getReceiversForIntent(change).isEmpty());

        // Closed while still offline, it stops listening.
        setConnected(false);
        start();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(change).isEmpty());
    }

    /**
     * onPageStarted shows the loading overlay only for real pages. onPageFinished for NO_NET
     * leaves the overlay and the back button unchanged. For a real page it hides the overlay
     * (GONE) and sets the buttons from the history: two entries at the end enable back, disable
     * next and enable refresh.
     */
    @Test
    public void pageCallbacksDriveOverlayButtonsAndTitle() {
        start();
        WebViewClient client = shadowOf(web).getWebViewClient();
        View loading = view(R.id.loading_page);
        client.onPageStarted(web, WebViewActivity.NO_NET, null);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        client.onPageStarted(web, URL, null);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Adding history by hand makes canGoBack true for the button checks; the callbacks
        // themselves load nothing.
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory(PAGE2);
        client.onPageFinished(web, WebViewActivity.NO_NET);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertFalse(view(R.id.previous_page).isEnabled());

        client.onPageFinished(web, PAGE2);
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(view(R.id.previous_page).isEnabled());
        assertFalse(view(R.id.next_page).isEnabled());
        assertTrue(view(R.id.refresh).isEnabled());

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Super title");
        assertEquals("Super title", ((TextView) view(R.id.title)).getText().toString());
    }

    /**
     * A load error for PAGE2 loads NO_NET. Pushing NO_NET into the history copies what a real
     * WebView would record.
     */
    @Test
    public void loadErrorShowsOfflinePageRefreshRetriesOnlyWhenOnlineAndSslErrorCancels() {
        start();
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", PAGE2);
        shadowOf(web).pushEntryToHistory(WebViewActivity.NO_NET);
        assertEquals(WebViewActivity.NO_NET, shadowOf(web).getLastLoadedUrl());

        // Refresh while offline on NO_NET goes back one step, to URL, and the last load is still
        // the offline page.
        setConnected(false);
        view(R.id.refresh).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(URL, web.getUrl());
        assertEquals(WebViewActivity.NO_NET, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).pushEntryToHistory(WebViewActivity.NO_NET);
        setConnected(true);
        // Once online, refresh on NO_NET loads PAGE2, the URL that failed.
        view(R.id.refresh).performClick();
        assertEquals(PAGE2, shadowOf(web).getLastLoadedUrl());

        // Elsewhere refresh loads the current URL again.
        shadowOf(web).pushEntryToHistory(URL);
        view(R.id.refresh).performClick();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        boolean[] cancelled = {false};
        // The handler subclass only records cancel, and the SslError is null, so the test passes
        // only if the activity cancels without reading the error.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, (SslError) null);
        assertTrue(cancelled[0]);
    }

    /**
     * Previous and next move one step through the two pushed entries. The back key goes back and
     * returns true while history remains; at the first entry it finishes the activity.
     */
    @Test
    public void buttonsAndBackKeyWalkTheHistoryAndBackFinishesAtItsStart() {
        start();
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory(PAGE2);
        view(R.id.previous_page).performClick();
        assertEquals(URL, web.getUrl());
        view(R.id.next_page).performClick();
        assertEquals(PAGE2, web.getUrl());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(URL, web.getUrl());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    /**
     * Links are handled by type. tel: and wtai links dial. A URL carrying the wlanacname and
     * wlanuserip parameters is consumed and loads NO_NET. An ordinary link returns false and
     * starts nothing.
     */
    @Test
    public void linksDialCarrierLoginShowsOfflineAndWebSearchIsDropped() {
        start();
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:555?x=1"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        // "tel:555?x=1" becomes "tel:555?": the text after the question mark is dropped, and the
        // question mark itself is kept.
        assertEquals("tel:555?", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "wtai://wp/mc;12345"));
        assertEquals("tel:12345", shadowOf(app).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://login.example.com/?wlanacname=a&wlanuserip=1"));
        assertEquals(WebViewActivity.NO_NET, shadowOf(web).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(web, PAGE2));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A web-search intent started for a result never reaches the activity queue, while
        // ACTION_SEND passes through unchanged.
        activity.startActivityForResult(new Intent(Intent.ACTION_WEB_SEARCH), 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        activity.startActivityForResult(new Intent(Intent.ACTION_SEND), 2);
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * A download is enqueued with the file name from the URL path (the query is dropped), a
     * no-cache header and a completion notification, and the downloads list opens as a new task.
     * The complete broadcast is logged, and destroying the activity unregisters its receiver.
     */
    @Test
    public void downloadIsEnqueuedTheListOpensAndCompletionIsHeard() throws InterruptedException {
        start();
        shadowOf(web).getDownloadListener().onDownloadStart("http://dl.example.com/files/game.apk?id=7",
                "agent", null, "application/vnd.android.package-archive", 100);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Waits up to 100 rounds of 50 ms, about five seconds, for the request to appear, so the
        // test still passes if the enqueue happens off the test thread.
        for (int i = 0; i < 100 && downloads.getRequestCount() == 0; i++) {
            Thread.sleep(50);
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("http://dl.example.com/files/game.apk?id=7", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/game.apk"));
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cache-Control", "max-age=0")));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, list.getAction());
        // Only the NEW_TASK bit is checked here, so other flags may also be set.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        broadcast(complete);
        assertTrue(ShadowLog.getLogsForTag("WebViewActivity").stream()
                .anyMatch(log -> log.msg.endsWith(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(complete).isEmpty());
    }

    /**
     * Finish on the second activity must also finish the first, so the activity keeps track of
     * more than just itself.
     */
    @Test
    public void finishButtonFinishesEveryTrackedActivity() {
        start();
        WebViewActivity first = activity;
        start();
        view(R.id.finish).performClick();
        assertTrue(first.isFinishing());
        assertTrue(activity.isFinishing());
    }
}
