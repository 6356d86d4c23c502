/*
 * Grows a page's database quota to twice the size it asks for, and answers geolocation prompts as
 * the subclass's isGeolocationEnabled decides.
 */
package com.mivorio.dev31753.app106535;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

/** The web screens' chrome client, as QuotaWebChromeClient: doubles the database quota, allows geolocation if the screen's flag is on. */
abstract class AssetWebChromeClient extends WebChromeClient {

  /**
   * Read on each prompt, so changing the screen's flag takes effect on the next request.
   */
  abstract boolean isGeolocationEnabled();

  @Override
  public void onExceededDatabaseQuota(final String url,
                                      final String databaseIdentifier,
                                      final long currentQuota,
                                      final long estimatedSize,
                                      final long totalUsedQuota,
                                      final WebStorage.QuotaUpdater quotaUpdater) {
    // For example, a page that needs an estimated 5 MB gets a 10 MB quota. currentQuota and
    // totalUsedQuota play no part.
    quotaUpdater.updateQuota(2 * estimatedSize);
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
    if (isGeolocationEnabled()) {
      // Grants the origin without remembering the choice, so the next prompt asks again. When the
      // flag is off the callback is never invoked.
      callback.invoke(origin, true, false);
    }
  }
}
