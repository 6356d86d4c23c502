/*
 * Asset web chrome client whose geolocation switch follows its Html14389 owner.
 */
package com.mivorio.dev31753.app106535;

final class ChromeClient14389 extends AssetWebChromeClient {

  final Html14389 owner;

  ChromeClient14389(final Html14389 owner, final byte unused) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    // Read on each call, so later changes to the flag apply.
    return owner.geolocationEnabled;
  }
}
