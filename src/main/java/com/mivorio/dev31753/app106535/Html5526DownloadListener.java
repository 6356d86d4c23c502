package com.mivorio.dev31753.app106535;

/**
 * Download listener for Html5526 that adds nothing to AssetDownloadListener's behaviour.
 */
final class Html5526DownloadListener extends AssetDownloadListener {

  Html5526DownloadListener(final Html5526 owner) {
    super(owner);
  }
}
