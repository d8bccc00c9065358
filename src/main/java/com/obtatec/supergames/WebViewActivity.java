/*
 * Shows one web page in a WebView, starting from the "url" intent extra, with back, forward,
 * refresh and finish controls. If there is no connection at start, it shows the local offline page
 * and registers a connectivity receiver; that receiver loads the start URL on the first connected
 * broadcast and then unregisters itself. A failed load records the failing URL and swaps in the
 * offline page, so refresh from there can step back and retry it. Page start and finish callbacks
 * drive the loading overlay and the enabled state of the navigation buttons. Downloads are handed
 * to the system DownloadManager and the downloads list is opened.
 */
package com.obtatec.supergames;

import android.app.ActionBar;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class WebViewActivity extends UpgradeActivity {
	private MyOnClickListener mOnClickListener;
	private static String TAG = "WebViewActivity";
	public static final int GN_SUPER_GOU_NO_NET = 1;
	private String mURL;
	private ImageView mFinish;
	static final String SCHEME_WTAI = "wtai://wp/";
	static final String SCHEME_WTAI_MC = "wtai://wp/mc;";
	static final String SCHEME_WTAI_SD = "wtai://wp/sd;";
	static final String SCHEME_WTAI_AP = "wtai://wp/ap;";
	/**
	 * Local asset shown whenever there is no usable connection. The page callbacks recognise it by
	 * the "unnetwork.html" substring, while refresh compares the full URL for exact equality.
	 */
	static final String NO_NET = "file:///android_asset/unnetwork.html";
	private TextView mTitleView;
	private ImageView mGoBack;
	private ImageView mGoAhead;
	private ImageView mRefresh;
	private Context mContext;
	private MyWebView mWebView;

	/**
	 * Holds the last non-empty URL reported to onReceivedError and is null until the first error.
	 * Refresh retries it when the offline page is showing.
	 */
	private String mFailingUrl = null;

	private ConnectionStateReceiver mConnectionStateReceiver;

	private DownloadCompleteReceiver mDownloadReceiver = new DownloadCompleteReceiver();

	/**
	 * Loading overlay. It is made visible when a page other than the offline one starts, and
	 * hidden when such a page finishes.
	 */
	private View mLoadingPage;
	/**
	 * A URL must contain both sCMCCIDENTIFICATION1 and sCMCCIDENTIFICATION2 before
	 * shouldOverrideUrlLoading treats it as the offline case.
	 */
	private static String sCMCCIDENTIFICATION1 = "wlanacname";
	private static String sCMCCIDENTIFICATION2 = "wlanuserip";
	private View mTitleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.logd(TAG, LogUtils.getThreadName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);

		// The connectivity receiver is registered and unregistered through this application
		// context, so both calls must use the same context.
		mContext = getApplicationContext();
		// The listener must exist before initTitleBar and initWebview run, because both attach it
		// to views.
		mOnClickListener = new MyOnClickListener();
		mConnectionStateReceiver = new ConnectionStateReceiver();
		mURL = getIntent().getStringExtra("url");
		LogUtils.logd(TAG, LogUtils.getThreadName() + "mURL:" + mURL);
		initTitleBar();
		initWebview();
		mLoadingPage = findViewById(R.id.loading_page);
		// The overlay stays hidden until the first onPageStarted for a non-offline URL.
		mLoadingPage.setVisibility(View.INVISIBLE);
		registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mDownloadReceiver);
		try {
			mConnectionStateReceiver.unregisterConnectionStateListener();
		} catch (IllegalArgumentException e) {
			// Not registered: started online, or already reloaded once connected.
		}
		super.onDestroy();
	}

	private void initTitleBar() {
		LogUtils.logd(TAG, LogUtils.getThreadName());
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(R.layout.custom_action_bar);
		// The mask covers custom, title and home, and only DISPLAY_SHOW_CUSTOM is set, so the
		// action bar shows just the custom layout.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		mTitleBar = getActionBar().getCustomView();
		mFinish = mTitleBar.findViewById(R.id.finish);
		mFinish.setOnClickListener(mOnClickListener);

		// The title text is looked up in the activity layout, not in the custom bar, and
		// onReceivedTitle fills it in.
		mTitleView = findViewById(R.id.title);

		mRefresh = mTitleBar.findViewById(R.id.refresh);
		// Refresh stays disabled until onPageFinished sees a non-empty current URL.
		mRefresh.setEnabled(false);
		mRefresh.setOnClickListener(mOnClickListener);
	}

	private void initWebview() {
		LogUtils.logd(TAG, LogUtils.getThreadName());
		mWebView = findViewById(R.id.web);
		WebViewReflect.setDomStorage(mWebView.getSettings());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.requestFocus();
		mWebView.setSelected(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		// No cache is used, so every load needs the network; that is why the error path and the
		// offline page matter.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDisplayZoomControls(false);

		// Calling isNetworkAvailable has a side effect: when offline it also broadcasts the
		// connectivity alert request.
		if (isNetworkAvailable()) {
			LogUtils.logd(TAG, LogUtils.getThreadName() + "start loadding");
			mWebView.loadUrl(mURL);
		} else {
			LogUtils.logd(TAG, LogUtils.getThreadName() + "no net");
			mWebView.loadUrl(NO_NET);
			// The receiver is registered only in this branch. Its onReceive unregisters it after
			// the first connected broadcast, so it reloads at most once; onDestroy unregisters it
			// if no connection came back.
			mConnectionStateReceiver.registerConnectionStateListener();
		}

		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setDownloadListener(new MyWebViewDownloadListener());

		mGoAhead = findViewById(R.id.next_page);
		// Both navigation buttons start disabled. onPageFinished updates them from the WebView
		// history.
		mGoAhead.setEnabled(false);
		mGoAhead.setOnClickListener(mOnClickListener);

		mGoBack = findViewById(R.id.previous_page);
		mGoBack.setEnabled(false);
		mGoBack.setOnClickListener(mOnClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtils.logd(TAG, LogUtils.getThreadName());
		if (mWebView == null) {
			return false;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With history, Back navigates the WebView and consumes the key. Without history, the
			// activity finishes and the key still falls through to super.onKeyDown.
			if (mWebView.canGoBack()) {
				mWebView.clearCache(true);
				mWebView.goBack();
				return true;
			} else {
				finish();
			}
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		LogUtils.log(TAG, " intent  action === " + intent.getAction() + " intent.getFlags() "
				+ intent.getFlags() + " intent.getExtras() == " + intent.getExtras());
		// Web search intents are dropped
		if (!TextUtils.isEmpty(intent.getAction())) {
			// Only a non-empty action equal to WEB_SEARCH is swallowed. Intents with no action, or
			// any other action, are started normally with the same request code.
			if (intent.getAction().equals("android.intent.action.WEB_SEARCH")) {
			} else
				super.startActivityForResult(intent, requestCode);
		} else
			super.startActivityForResult(intent, requestCode);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		LogUtils.logd(TAG, LogUtils.getThreadName() + "new URL:" + getIntent().getStringExtra("url"));
		super.onResume();
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			LogUtils.logd(TAG, LogUtils.getThreadName());
			String action = intent.getAction();
			// Only logs download-complete broadcasts and takes no other action.
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				LogUtils.logd(TAG, LogUtils.getThreadName() + DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			}
		}

	}

	/**
	 * Returns true only when an active network exists and is connected. Otherwise it broadcasts
	 * the alert action with this package name as "appname" and returns false.
	 */
	public boolean isNetworkAvailable() {
		LogUtils.logd(TAG, LogUtils.getThreadName());
		boolean status = true;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
		} else {
			// Ask the system to show the 3G/Wi-Fi alert
			Intent alertIntent = new Intent("gn.android.intent.action.SHOW_3GWIFIALERT");
			alertIntent.putExtra("appname", getPackageName());
			sendBroadcast(alertIntent);
			status = false;
		}
		return status;

	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {

			LogUtils.logd(TAG, LogUtils.getThreadName());
			LogUtils.logd(TAG, title);
			// Shows the page title in the activity's title view.
			mTitleView.setText(title);
			super.onReceivedTitle(view, title);
		}

	}

	class MyWebViewDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
			LogUtils.logd(TAG, LogUtils.getThreadName());
			LogUtils.log(TAG, url + "," + userAgent + "," + contentDisposition + "," + mimetype);
			final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

			// Uri.parse on the raw download URL, with fixed request headers added below.
			final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

			request.addRequestHeader("Accept-Language", "en-us,en;q=0.5");
			request.addRequestHeader("Accept-Encoding", "gzip, deflate");
			request.addRequestHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
			request.addRequestHeader("Cache-Control", "max-age=0");

			// File name is the last path segment, cut after ".apk" when present
			int nameStart = url.lastIndexOf("/") + 1;
			int apkEnd = url.lastIndexOf(".apk") + 4;
			String filename = apkEnd >= nameStart ? url.substring(nameStart, apkEnd) : url.substring(nameStart);
			LogUtils.logd(TAG, LogUtils.getThreadName() + filename);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
			// enqueue runs on its own thread. The downloads screen is started right away and does
			// not wait for the enqueue to finish.
			Thread downloadThread = new Thread("GN_SuperGames download") {
				@Override
				public void run() {
					downloadManager.enqueue(request);
				}

			};
			downloadThread.start();

			Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
			// NEW_TASK opens the system downloads list in its own task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}

	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// false lets the WebView load the URL itself. true means this method handled the URL,
			// by handing it to another activity or loading the offline page instead.
			boolean ret = false;
			LogUtils.logd(TAG, LogUtils.getThreadName() + "url==" + url);
			if (view != null) {
				// For tel: URLs with a query, the kept part runs from after "tel:" up to and
				// including the "?". For example, "tel:555?x" becomes "tel:555?".
				if (url.startsWith("tel:")) {
					String tmp;
					if (url.contains("?")) {
						tmp = url.substring("tel:".length(), url.indexOf("?") + 1);
					} else {
						tmp = url.substring("tel:".length());
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
							+ tmp));
					startActivity(intent);
					ret = true;
				} else if (url.startsWith(SCHEME_WTAI_MC)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
							+ url.substring(SCHEME_WTAI_MC.length())));
					startActivity(intent);
					ret = true;
				} else if ((url.contains(sCMCCIDENTIFICATION1) && url.contains(sCMCCIDENTIFICATION2))) {
					// Carrier Wi-Fi login redirect: show the offline page
					mWebView.loadUrl(NO_NET);
					ret = true;
				} else {
					// All other URLs use the default WebViewClient decision.
					ret = super.shouldOverrideUrlLoading(view, url);
				}
			}
			return ret;
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			LogUtils.logd(TAG, LogUtils.getThreadName());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtils.logd(TAG, LogUtils.getThreadName() + mWebView.canGoBack() + url + "webview:"
					+ view);
			// Every start of a non-empty URL other than the offline page shows the overlay.
			if (!TextUtils.isEmpty(url) && !url.contains("unnetwork.html")) {
				LogUtils.logd(TAG, LogUtils.getThreadName() + "no net ");
				mLoadingPage.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtils.logd(TAG, LogUtils.getThreadName() + mWebView.canGoBack()
					+ mWebView.isActivated());
			// When the offline page finishes, the overlay and button states are left as they were.
			if (!TextUtils.isEmpty(url) && !url.contains("unnetwork.html")) {

				mLoadingPage.setVisibility(View.GONE);

				mGoAhead.setEnabled(mWebView.canGoForward());
				mGoBack.setEnabled(mWebView.canGoBack());

				// Refresh is enabled whenever the WebView reports a non-empty current URL.
				mRefresh.setEnabled(mWebView.getUrl() != null && mWebView.getUrl().length() > 0);

				super.onPageFinished(view, url);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			LogUtils.logd(TAG, LogUtils.getThreadName());
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtils.logd(TAG, LogUtils.getThreadName());

			// An empty failingUrl leaves the earlier recorded URL in place.
			if (!TextUtils.isEmpty(failingUrl)) {
				mFailingUrl = failingUrl;
			}

			// Any load error replaces the content with the offline page, which adds it to history.
			// Refresh relies on this when it calls goBack.
			mWebView.loadUrl(NO_NET);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}


		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load instead of proceeding.
			handler.cancel();

		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
				String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LogUtils.logd(TAG, LogUtils.getThreadName());
			switch (v.getId()) {
				case R.id.previous_page:
					// The previous button follows the same steps as the Back key, but never
					// finishes the activity.
					if (mWebView.canGoBack()) {
						mWebView.clearCache(true);
						mWebView.goBack();
					}
					break;
				case R.id.next_page:
					if (mWebView.canGoForward()) {
						mWebView.goForward();
					}
					break;
				// Finish delegates to the application's exit rather than finishing only this
				// activity.
				case R.id.finish:
					((GnSuperGamesApp) getApplication()).exit();
					break;
				case R.id.refresh:

					// On the offline page, refresh first steps back in history. It then retries
					// the recorded failing URL only if one exists and isNetworkAvailable returns
					// true, which may also broadcast the alert.
					if (mWebView.getUrl().equals(NO_NET)) {
						LogUtils.logd(TAG, LogUtils.getThreadName() + "error");

						mWebView.goBack();
						if (mFailingUrl != null && mFailingUrl.length() > 0 && isNetworkAvailable()) {
							mWebView.loadUrl(mFailingUrl);
						}

					} else {
						LogUtils.logd(TAG, LogUtils.getThreadName());
						// Reloads by loading the current URL again.
						mWebView.loadUrl(mWebView.getUrl());
					}
					break;
				default:
					break;
			}
		}
	}

	class ConnectionStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.log(TAG, LogUtils.getThreadName() + "listening net change ok" + action);

			// Only CONNECTIVITY_ACTION broadcasts are handled, and only a connected active network
			// triggers the reload.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					LogUtils.log(TAG, LogUtils.getThreadName() + "listening net changeok  mURL:"
							+ mURL);
					mWebView.loadUrl(mURL);
					// Unregistering here makes the reload happen once. Later connectivity changes
					// are not heard.
					mContext.unregisterReceiver(mConnectionStateReceiver);
				}
			}
		}

		/**
		 * Registers through the application context with a filter for connectivity changes.
		 * initWebview calls this only when it starts offline.
		 */
		public void registerConnectionStateListener() {
			LogUtils.log(TAG, LogUtils.getThreadName() + "listening net change");

			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			if (mConnectionStateReceiver != null) {
				mContext.registerReceiver(mConnectionStateReceiver, intentFilter);
			}
		}

		/**
		 * Undoes the registration through the same context used by
		 * registerConnectionStateListener.
		 */
		public void unregisterConnectionStateListener() {
			if (mConnectionStateReceiver != null) {
				LogUtils.log(TAG, LogUtils.getThreadName() + "do not listen netchange");
				mContext.unregisterReceiver(mConnectionStateReceiver);
			}
		}
	}

}
