package com.mivorio.dev31753.app106535;

/**
 * Download listener for Html5531 that adds nothing to AssetDownloadListener's behaviour.
 */
final class Html5531DownloadListener extends AssetDownloadListener {

  Html5531DownloadListener(final Html5531 owner) {
    super(owner);
  }
}
