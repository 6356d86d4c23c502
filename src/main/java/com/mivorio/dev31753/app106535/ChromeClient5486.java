/*
 * Asset web chrome client whose geolocation switch follows its Html5486 owner.
 */
package com.mivorio.dev31753.app106535;

final class ChromeClient5486 extends AssetWebChromeClient {

  final Html5486 owner;

  ChromeClient5486(final Html5486 owner, final byte unused) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    // Read on each call, so later changes to the flag apply.
    return owner.geolocationEnabled;
  }
}
