/*
 * Shows one HTML page in a WebView inside an action-bar activity, trying in turn an asset page
 * named by the intent extra, the saved WebView state, and a URL from a string resource. onCreate
 * sets the WebView up once, while the lifecycle callbacks pass through to ActivityLifecycleHelper
 * and Analytics, pause and resume the WebView by reflection, and stop or start cookie syncing. The
 * refresh item reloads the page, and showProgress/hideProgress put a spinner in that item once
 * onCreateOptionsMenu has stored it.
 */
package com.mivorio.dev31753.app106535;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html5485 extends SherlockActivity {

	WebView webView;
	/**
	 * -1 stands for no mode chosen; onCreate asks ActionBarHelper only then, and onStart hands the
	 * value to refreshNavigation.
	 */
	int themeId = -1;
	private MenuItem refreshItem;
	private int pendingIndex = -1;
	boolean enabledFlag = false;
	/**
	 * Checked when the menu is built, because showProgress() before that point finds refreshItem
	 * null and has no effect; setting this earlier makes the spinner show once the menu exists.
	 */
	boolean showProgress = false;
	boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	// Calls a no-argument WebView method by name, ignoring any failure
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				// getMethod looks up public methods, inherited ones included; a missing method or
				// a call that throws is ignored.
				final Method m = WebView.class.getMethod(name);
				m.invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException
					| InvocationTargetException e) {
			}
		}
	}

	// Returns whether a page path stays inside the asset folder
	static boolean isAssetPage(String page) {
		// Checking stops at the first '?' or an earlier '#': in "docs/a.html?x=1#top" end becomes
		// 11 at the '?', and the '#' at 15 changes nothing.
		int end = page.length();
		final int query = page.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		final int fragment = page.indexOf('#');
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		// Decoding before splitting catches "%2e%2e", and backslashes act as separators:
		// "/%2e%2e/b.html" becomes "/../b.html", its second segment is "..", and false is
		// returned.
		final String path = Uri.decode(page.substring(0, end)).replace('\\', '/');
		for (String segment : path.split("/")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	protected final void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	@Override
	public void onBackPressed() {
		// Only reached when onKeyDown did not take the back key; the helper hears of it before the
		// default handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.html5485);

		Analytics.init((Context) this);

		// Set ActionBar style
		if (themeId == -1)
			themeId = ActionBarHelper.getNavigationMode(this);

		ActionBar actionBar = this.getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.setupNavigation(actionBar, themeId);
		}

		// Has to precede CookieSyncManager.getInstance in onPause and onResume, which fails if no
		// instance was created.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient5485(this, (byte) 0));
		if (this.geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new WebClient5485(this, (byte) 0));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// Add WebStorage support
		webView.getSettings().setDatabaseEnabled(true);
		String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadHandler5485(this));

		// Check for a page
		String page = "";
		final Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.mivorio.dev31753.app106535.NAVIGATION_PAGE");
		}

		// Because the intent survives recreation, an accepted page in the extra is reloaded fresh
		// and any saved WebView state is skipped; a rejected page falls back to restore or the
		// default URL.
		if (page != null && !page.equals("") && isAssetPage(page)) {
			page = "file:///android_asset/Html5485" + page;
			webView.loadUrl(page);
		} else if (savedInstanceState != null) {
			// Restore the WebView's state if it was saved
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html5485_webview_content));
		}

		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);
		AdHelper.setup(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog resultDialog;

		switch (id) {
		case 0:
			resultDialog = DialogFactory.createDialog(Html5485.this);
			break;
		default:
			resultDialog = super.onCreateDialog(id);
		}

		return resultDialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.addCommonMenuItems(inflater, menu);
		refreshItem = menu.findItem(R.id.refresh);

		if (showProgress) {
			showProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back walks WebView history first; returning true without super keeps onBackPressed from
		// running until no earlier page is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			result = true;
			break;
		default:
			result = ActionBarHelper.handleMenuItem(this, item);
			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	@Override
	protected void onPause() {
		// The helpers are called before super.onPause, and the WebView and cookie sync are paused
		// after it.
		ActivityLifecycleHelper.onBeforePause();
		ActivityLifecycleHelper.onPause(this);

		super.onPause();

		callWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		callWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always save the state of the WebView on a save or orientation change
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.refreshNavigation(this.getSupportActionBar(), themeId);
		// The session opened here is ended by Analytics.endSession in onStop.
		Analytics.startSession(this, "HTML Archive");
	}

	@Override
	protected void onStop() {
		super.onStop();

		ActivityLifecycleHelper.onStop();
		Analytics.endSession(this);
	}
}
