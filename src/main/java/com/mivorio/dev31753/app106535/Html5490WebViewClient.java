package com.mivorio.dev31753.app106535;

/**
 * Web view client for Html5490 that saves the progress state in the owner, then shows or hides the
 * owner's progress to match.
 */
final class Html5490WebViewClient extends AssetWebViewClient {

  final Html5490 owner;

  Html5490WebViewClient(final Html5490 owner) {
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
