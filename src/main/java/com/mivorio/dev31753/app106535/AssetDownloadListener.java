/*
 * Opens each WebView download's URL with an ACTION_VIEW intent, so another app fetches the file.
 */
package com.mivorio.dev31753.app106535;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** The web screens' download listener: hands the file's URL to another app. */
class AssetDownloadListener implements DownloadListener {

  final Activity activity;

  AssetDownloadListener(final Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                              final String mimetype, final long contentLength) {
    // Only the URL is used; the user agent, content disposition, MIME type and length are ignored.
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}
