package com.mivorio.dev31753.app106535;

/**
 * Download listener for Html14389 that adds nothing to AssetDownloadListener's behaviour.
 */
final class DownloadHandler14389 extends AssetDownloadListener {

  DownloadHandler14389(final Html14389 owner) {
    super(owner);
  }
}
