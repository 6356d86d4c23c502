package com.mivorio.dev31753.app106535;

/**
 * Download listener for Html5485 that adds nothing to AssetDownloadListener's behaviour.
 */
final class DownloadHandler5485 extends AssetDownloadListener {

  DownloadHandler5485(final Html5485 owner) {
    super(owner);
  }
}
