/*
 * Asset web chrome client whose geolocation switch follows its Html5485 owner.
 */
package com.mivorio.dev31753.app106535;

final class ChromeClient5485 extends AssetWebChromeClient {

  final Html5485 owner;

  ChromeClient5485(final Html5485 owner, final byte unused) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    // Read on each call, so later changes to the flag apply.
    return owner.geolocationEnabled;
  }
}
