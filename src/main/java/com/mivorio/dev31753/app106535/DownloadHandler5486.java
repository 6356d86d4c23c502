package com.mivorio.dev31753.app106535;

/**
 * Download listener for Html5486 that adds nothing to AssetDownloadListener's behaviour.
 */
final class DownloadHandler5486 extends AssetDownloadListener {

  DownloadHandler5486(final Html5486 owner) {
    super(owner);
  }
}
