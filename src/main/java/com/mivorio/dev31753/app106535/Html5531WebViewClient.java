package com.mivorio.dev31753.app106535;

/**
 * Web view client for Html5531 that saves the progress flag in the owner, then shows or hides its
 * refresh progress; the byte argument is unused.
 */
final class Html5531WebViewClient extends AssetWebViewClient {

  final Html5531 owner;

  Html5531WebViewClient(final Html5531 owner, final byte unused) {
    super(owner);
    this.owner = owner;
  }

  @Override
  void setProgressShown(final boolean shown) {
    owner.progress = shown;
    if (shown) {
      owner.showRefreshProgress();
    } else {
      owner.hideRefreshProgress();
    }
  }
}
