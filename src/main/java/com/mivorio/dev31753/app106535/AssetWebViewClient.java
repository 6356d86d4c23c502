package com.mivorio.dev31753.app106535;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web screens' view client: http, https and file links stay in the WebView, other schemes go
 * to another app; the refresh spinner shows while a page loads.
 */
abstract class AssetWebViewClient extends WebViewClient {

  final Activity activity;

  AssetWebViewClient(final Activity activity) {
    this.activity = activity;
  }

  abstract void setProgressShown(boolean shown);

  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    final String scheme = Uri.parse(url).getScheme();
    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
      return false;
    }
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (final ActivityNotFoundException e) {
      // No installed app handles this scheme; leave the page as it is.
    }
    return true;
  }

  @Override
  public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
    setProgressShown(true);
  }

  @Override
  public void onPageFinished(final WebView view, final String url) {
    setProgressShown(false);
  }
}
