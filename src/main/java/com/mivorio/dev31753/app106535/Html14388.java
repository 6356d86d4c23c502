/*
 * Shows web content in a WebView inside an ActionBarSherlock activity whose action-bar menu has a
 * refresh item that reloads the page and can show a spinner. onCreate configures the WebView and
 * picks what to load: an asset page named by the NAVIGATION_PAGE extra, saved WebView state, or a
 * URL from a string resource. Each lifecycle method forwards its stage to ActivityLifecycleHelper,
 * and some also forward to Analytics. onPause and onResume pause and resume the WebView by
 * reflection and stop or start cookie syncing. onSaveInstanceState pairs with the restoreState
 * branch in onCreate.
 */
package com.mivorio.dev31753.app106535;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html14388 extends SherlockActivity {
  WebView webView;
  /**
   * Null until onCreateOptionsMenu runs, so showProgress and hideProgress do nothing before the
   * menu exists.
   */
  private MenuItem refreshItem;
  // Navigation mode of the action bar; -1 until it has been determined.
  int actionBarMode = -1;
  private int statusCode = -1;
  boolean dirty = false;
  /**
   * Lets a spinner requested before the menu exists appear once onCreateOptionsMenu finds the
   * refresh item.
   */
  boolean progressVisible = false;
  /**
   * Read only in onCreate, so a later change does not reach the WebView that is already
   * configured.
   */
  boolean geolocationEnabled = false;
  /**
   * Drives the zoom-control, zoom-support, overview-mode and wide-viewport settings together in
   * onCreate.
   */
  private boolean zoomEnabled = true;

  /**
   * Looking the method up by name means a platform WebView without it is simply skipped, because
   * the exceptions are swallowed.
   */
  private void invokeWebViewMethod(String name) {
    if (webView != null) {
      // Call the named no-argument WebView method by reflection; failures are ignored.
      try {
        Method m = WebView.class.getMethod(name);
        m.invoke(webView);
      } catch (NoSuchMethodException e) {
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }    
    }
  }

  /**
   * Swaps the refresh icon for the indeterminate progress layout; hideProgress restores the icon
   * by clearing the action view.
   */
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
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.html14388);

    Analytics.init(this);

    // Set the navigation type for the action bar if it hasn't been set up yet.
    if (actionBarMode == -1) {
      actionBarMode = ActionBarHelper.getNavigationMode(this);
    }
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setHomeEnabled(actionBar, false);
      ActionBarHelper.setupNavigation(actionBar, actionBarMode);
    }

    // Must run before onPause and onResume call CookieSyncManager.getInstance, which throws if no
    // instance was created.
    CookieSyncManager.createInstance(this);

    webView = (WebView) findViewById(R.id.webView1);

    webView.setWebChromeClient(new AppWebChromeClient(this, (byte) 0));

    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }

    // Force links and redirects to open in the WebView instead of in a browser
    webView.setWebViewClient(new AppWebViewClient(this, (byte) 0));

    // Enable JavaScript
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);

    // setPluginState exists only from API level 8, hence the version guard.
    if (Build.VERSION.SDK_INT > 7) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);

    webView.setDownloadListener(new AppDownloadListener(this));

    // Pull navigation extra to see if a particular web page should be loaded.
    String pageName = "";
    Intent intent = this.getIntent();
    if (intent != null) {
      pageName = intent
          .getStringExtra("com.mivorio.dev31753.app106535.NAVIGATION_PAGE");
    }

    if (pageName != null && !pageName.equals("") && Html5485.isAssetPage(pageName)) {
      // Load one of the offline pages embedded in the assets directory
      String url = "file:///android_asset/Html14388";
      url += pageName;
      webView.loadUrl(url);
    } else if (savedInstanceState != null) {
      // Restore previous web page state
      webView.restoreState(savedInstanceState);
    } else {
      // Load main web page.
      webView.loadUrl(getString(R.string.Html14388_webview_content));
    }

    LinearLayout adHolderLayout = (LinearLayout) findViewById(R.id.contentLayout);
    ActivityLifecycleHelper.onCreate(this, adHolderLayout, AdPosition.NONE);
    AdHelper.setup(this);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // Dialog id 0 is built by DialogFactory and refreshed by onPrepareDialog each time it is
    // shown; other ids fall back to the platform.
    switch (id) {
      case 0:
        dialog = DialogFactory.createDialog(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();

    int menuId = R.menu.webview_options_menu;
    inflater.inflate(menuId, menu);
    ActionBarHelper.addCommonMenuItems(inflater, menu);

    refreshItem = menu.findItem(R.id.refresh);
    // Reapplies a spinner that was requested before the menu existed.
    if (progressVisible) {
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
    // If the back button is pressed, pop the last page off the web history.
    // Otherwise do the default behavior
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      // Consuming the key means onBackPressed, and its ActivityLifecycleHelper call, runs only
      // once the WebView history is exhausted.
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Starts true so refresh reports the item as handled; other items reach the superclass only if
    // ActionBarHelper declines them.
    boolean result = true;
    switch (item.getItemId()) {
      case R.id.refresh:
        // This will reload the entire current page.
        if (webView != null) {
          webView.reload();
        }
        break;
      default:
        if (!ActionBarHelper.handleMenuItem(this, item)) {
          result = super.onOptionsItemSelected(item);
        }
        break;
    }
    return result;
  }

  @Override
  protected void onPause() {
    ActivityLifecycleHelper.onBeforePause();
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
    // Pauses the WebView after super.onPause and stops cookie syncing last; onResume runs the
    // mirror order.
    invokeWebViewMethod("onPause");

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
    invokeWebViewMethod("onResume");

    CookieSyncManager.getInstance().startSync();

    ActivityLifecycleHelper.onResume(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The saved WebView history is what onCreate restores when no asset page is requested.
    webView.saveState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);
    // Reapplies the navigation mode that onCreate determined, each time the activity becomes
    // visible.
    ActionBarHelper.refreshNavigation(getSupportActionBar(), actionBarMode);

    Analytics.startSession(this, "HTML Archive");
  }

  @Override
  protected void onStop() {
    super.onStop();
    ActivityLifecycleHelper.onStop();

    Analytics.endSession(this);
  }
}
