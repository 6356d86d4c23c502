/*
 * Serves as a page's chrome client, raising its web database quota on demand and granting location
 * requests when the owner's geolocation flag is set.
 */
package com.mivorio.dev31753.app106535;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class GeoWebChromeClient extends WebChromeClient {
  
  final Html5531 owner;
  
  private GeoWebChromeClient(final Html5531 owner) {
    super();
    this.owner = owner;
  }

  /**
   * The byte argument is ignored; it only lets package code reach the private constructor.
   */
  GeoWebChromeClient(final Html5531 owner, final byte unused) {
    this(owner);
  }
  
  @Override
  public void onExceededDatabaseQuota(final String url,
                                      final String databaseIdentifier,
                                      final long currentQuota,
                                      final long estimatedSize,
                                      final long totalUsedQuota,
                                      final WebStorage.QuotaUpdater quotaUpdater) {
    // do not care about current quota
    // we just want to increase quota
    // (regardless of real storage remaining)
    final long quota = 2 * estimatedSize;
    // For an estimated size of 5000 bytes the quota becomes 10000, whatever the current or total
    // usage.
    quotaUpdater.updateQuota(quota);
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
    if (owner.geolocation) {
      // Allows the origin but asks WebView not to retain the grant.
      callback.invoke(origin, true, false);
    }
  }
  
}
