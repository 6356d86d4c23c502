package com.mivorio.dev31753.app106535;

/**
 * Download listener for Html5489 that adds nothing to AssetDownloadListener's behaviour.
 */
final class DownloadHandler5489 extends AssetDownloadListener {

  DownloadHandler5489(final Html5489 owner) {
    super(owner);
  }
}
