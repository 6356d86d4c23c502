package com.mivorio.dev31753.app106535;

/**
 * Download listener for Html5490 that adds nothing to AssetDownloadListener's behaviour.
 */
final class Html5490DownloadListener extends AssetDownloadListener {

  Html5490DownloadListener(final Html5490 owner) {
    super(owner);
  }
}
