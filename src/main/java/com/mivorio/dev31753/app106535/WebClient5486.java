/*
 * Stores the progress flag on its Html5486 owner, then shows or hides the owner's progress
 * indicator to match it.
 */
package com.mivorio.dev31753.app106535;

final class WebClient5486 extends AssetWebViewClient {

  final Html5486 owner;

  WebClient5486(final Html5486 owner, final byte unused) {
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
