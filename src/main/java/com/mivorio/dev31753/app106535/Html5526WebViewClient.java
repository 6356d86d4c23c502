package com.mivorio.dev31753.app106535;

/**
 * Web view client for Html5526 that saves the progress state in the owner, then shows or hides the
 * owner's progress to match.
 */
final class Html5526WebViewClient extends AssetWebViewClient {

  final Html5526 owner;

  Html5526WebViewClient(final Html5526 owner) {
    super(owner);
    this.owner = owner;
  }

  @Override
  void setProgressShown(final boolean shown) {
    owner.showProgressOnCreate = shown;
    if (shown) {
      owner.showProgress();
    } else {
      owner.hideProgress();
    }
  }
}
