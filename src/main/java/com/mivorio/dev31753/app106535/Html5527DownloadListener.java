package com.mivorio.dev31753.app106535;

/**
 * Download listener for Html5527 that adds nothing to AssetDownloadListener's behaviour.
 */
final class Html5527DownloadListener extends AssetDownloadListener {

  Html5527DownloadListener(final Html5527 owner) {
    super(owner);
  }
}
