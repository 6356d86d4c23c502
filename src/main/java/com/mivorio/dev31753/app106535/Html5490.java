/*
 * Shows one web page in a WebView inside an action-bar activity, wired to shared helpers for
 * navigation, ads, dialogs and analytics. onCreate configures the WebView, then loads an asset
 * page named by the NAVIGATION_PAGE intent extra, else the saved WebView history, else the URL in
 * a string resource. The refresh menu item found in onCreateOptionsMenu reloads the page and hosts
 * the progress spinner. Lifecycle callbacks pause and resume the WebView and cookie syncing, and
 * open and close an analytics session. Back presses walk the WebView history before leaving.
 */
package com.mivorio.dev31753.app106535;

import android.app.Dialog;
import android.content.Context;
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

public class Html5490 extends SherlockActivity {
    private MenuItem refreshMenuItem;
    WebView webView;
    /**
     * -1 means no mode has been chosen yet. onCreate asks ActionBarHelper only while it is still
     * -1, and onStart passes the stored value to refreshNavigation on every start.
     */
    int navigationMode = -1;
    private int navigationSelectedDrawerItem = -1;
    boolean isHtml = false;
    boolean showProgressOnCreate = false;

    boolean geolocationEnabled = false;
    /**
     * Drives all four zoom and viewport settings in onCreate at once. Switching it off disables
     * built-in zoom controls, zoom support, overview mode and the wide viewport together.
     */
    private boolean zoomAndOverviewEnabled = true;

    // Calls a no-argument WebView method by name, ignoring any failure.
    private void invokeWebViewMethod(String method) {
        if (webView != null) {
            try {
                // The method is looked up by reflection, so on platform versions whose WebView has
                // no public method of that name the call is simply skipped through the swallowed
                // NoSuchMethodException.
                WebView.class.getMethod(method).invoke(webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
    }

    /**
     * refreshMenuItem stays null until onCreateOptionsMenu runs, so an earlier call does nothing.
     * Setting showProgressOnCreate lets the spinner be applied once the menu exists.
     */
    protected final void showProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }

    protected final void hideProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.html5490);

        Analytics.init((Context) this);

        if (navigationMode == -1)
            navigationMode = ActionBarHelper.getNavigationMode(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.setupNavigation(actionBar, navigationMode);
        }

        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new Html5490ChromeClient(this));
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new Html5490WebViewClient(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLightTouchEnabled(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webSettings.setDomStorageEnabled(true);

        // ECLAIR_MR1 is API level 7, so plugins are switched on only from API level 8 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setBuiltInZoomControls(zoomAndOverviewEnabled);
        webSettings.setSupportZoom(zoomAndOverviewEnabled);
        webSettings.setLoadWithOverviewMode(zoomAndOverviewEnabled);
        webSettings.setUseWideViewPort(zoomAndOverviewEnabled);

        webView.setDownloadListener(new Html5490DownloadListener(this));

        String destination = "";
        Intent intent = getIntent();
        if (intent != null)
            destination = intent.getStringExtra("com.mivorio.dev31753.app106535.NAVIGATION_PAGE");

        if ((destination != null) && (!destination.equals("")) && Html5485.isAssetPage(destination)) {
            String html = "file:///android_asset/Html5490";
            html += destination;

            webView.loadUrl(html);
        } else if (savedInstanceState != null) {
            // Restores the back/forward history written by onSaveInstanceState. The default URL is
            // loaded only on a fresh start with no usable extra.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html5490_webview_content));
        }

        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);

        AdHelper.setup(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);

        ActionBarHelper.addCommonMenuItems(menuInflater, menu);

        refreshMenuItem = menu.findItem(R.id.refresh);
        if (showProgressOnCreate)
            showProgress();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back first steps through the WebView history. Only when there is none does the key reach
        // the superclass and the normal back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        if (!handled)
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.refresh : {
                if (webView != null)
                    webView.reload();
                break;
            }
            default :
                // Items other than refresh go to ActionBarHelper first, and to the superclass only
                // if the helper reports them unhandled. Refresh always reports handled, even with
                // no WebView.
                result = ActionBarHelper.handleMenuItem(this, item);
                if (!result)
                    result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        // Both helper calls run before super.onPause, and the WebView and cookie syncing are
        // paused after it. This mirrors onResume, which resumes them right after super.onResume.
        ActivityLifecycleHelper.onBeforePause();

        ActivityLifecycleHelper.onPause(this);

        super.onPause();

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
        // Writes the WebView history into the bundle that onCreate hands to restoreState when no
        // asset extra is present.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.refreshNavigation(getSupportActionBar(), navigationMode);

        // Opens an analytics session on each start, and onStop closes it, so the two stay paired
        // over the visible lifetime.
        Analytics.startSession(this, "HTML Archive");
    }

    @Override
    protected void onStop() {
        super.onStop();

        ActivityLifecycleHelper.onStop();

        Analytics.endSession(this);
    }
}
