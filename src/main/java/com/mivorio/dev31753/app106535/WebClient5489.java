/*
 * Stores the progress flag on its Html5489 owner, then shows or hides the owner's progress
 * indicator to match it.
 */
package com.mivorio.dev31753.app106535;

final class WebClient5489 extends AssetWebViewClient {

  final Html5489 owner;

  WebClient5489(final Html5489 owner, final byte unused) {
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
