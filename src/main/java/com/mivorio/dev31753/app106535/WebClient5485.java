/*
 * Stores the progress flag on its Html5485 owner, then shows or hides the owner's progress
 * indicator to match it.
 */
package com.mivorio.dev31753.app106535;

final class WebClient5485 extends AssetWebViewClient {

  final Html5485 owner;

  WebClient5485(final Html5485 owner, final byte unused) {
    super(owner);
    this.owner = owner;
  }

  @Override
  void setProgressShown(final boolean shown) {
    owner.showProgress = shown;
    if (shown) {
      owner.showProgress();
    } else {
      owner.hideProgress();
    }
  }
}
