/*
 * Chrome client for Html14388 that allows geolocation prompts only while that screen's
 * geolocationEnabled flag is set.
 */
package com.mivorio.dev31753.app106535;

final class AppWebChromeClient extends AssetWebChromeClient {

  final Html14388 owner;

  AppWebChromeClient(final Html14388 owner, final byte unused) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    return owner.geolocationEnabled;
  }
}
