package com.mivorio.dev31753.app106535;

/**
 * Download listener for Html5530 that adds nothing to AssetDownloadListener's behaviour.
 */
final class Html5530DownloadListener extends AssetDownloadListener {

  Html5530DownloadListener(final Html5530 owner) {
    super(owner);
  }
}
