package com.mivorio.dev31753.app106535;

/**
 * Web view client for Html5530 that saves the progress flag in the owner, then shows or hides its
 * refresh progress; the byte argument is unused.
 */
final class Html5530WebViewClient extends AssetWebViewClient {

  final Html5530 owner;

  Html5530WebViewClient(final Html5530 owner, final byte unused) {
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
