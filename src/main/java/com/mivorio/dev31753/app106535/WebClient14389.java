/*
 * Stores the progress flag on its Html14389 owner, then shows or hides the owner's progress
 * indicator to match it.
 */
package com.mivorio.dev31753.app106535;

final class WebClient14389 extends AssetWebViewClient {

  final Html14389 owner;

  WebClient14389(final Html14389 owner, final byte unused) {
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
