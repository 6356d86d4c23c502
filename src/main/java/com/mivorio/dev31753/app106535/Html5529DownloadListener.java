package com.mivorio.dev31753.app106535;

/**
 * Download listener for Html5529 that adds nothing to AssetDownloadListener's behaviour.
 */
final class Html5529DownloadListener extends AssetDownloadListener {

  Html5529DownloadListener(final Html5529 owner) {
    super(owner);
  }
}
