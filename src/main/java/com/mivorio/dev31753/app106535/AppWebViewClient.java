/*
 * View client for Html14388. Page start and finish set the screen's progressVisible flag, then
 * show or hide its progress indicator.
 */
package com.mivorio.dev31753.app106535;

final class AppWebViewClient extends AssetWebViewClient {

  final Html14388 owner;

  AppWebViewClient(final Html14388 owner, final byte unused) {
    super(owner);
    this.owner = owner;
  }

  @Override
  void setProgressShown(final boolean shown) {
    owner.progressVisible = shown;
    if (shown) {
      owner.showProgress();
    } else {
      owner.hideProgress();
    }
  }
}
