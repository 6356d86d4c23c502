package com.mivorio.dev31753.app106535;

/**
 * Download listener for Html5528 that adds nothing to AssetDownloadListener's behaviour.
 */
final class Html5528DownloadListener extends AssetDownloadListener {

  Html5528DownloadListener(final Html5528 owner) {
    super(owner);
  }
}
