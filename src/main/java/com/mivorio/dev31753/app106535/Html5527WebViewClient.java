package com.mivorio.dev31753.app106535;

/**
 * Web view client for Html5527 that saves the progress state in the owner, then shows or hides the
 * owner's progress to match.
 */
final class Html5527WebViewClient extends AssetWebViewClient {

  final Html5527 owner;

  Html5527WebViewClient(final Html5527 owner) {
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
