/*
 * Download listener for the Html14388 screen; it keeps AssetDownloadListener's behaviour
 * unchanged.
 */
package com.mivorio.dev31753.app106535;

final class AppDownloadListener extends AssetDownloadListener {

  AppDownloadListener(final Html14388 owner) {
    super(owner);
  }
}
