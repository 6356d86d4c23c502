/*
 * Asset web chrome client whose geolocation switch follows its Html5489 owner.
 */
package com.mivorio.dev31753.app106535;

final class ChromeClient5489 extends AssetWebChromeClient {

  final Html5489 owner;

  ChromeClient5489(final Html5489 owner, final byte unused) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    // Read on each call, so later changes to the flag apply.
    return owner.geolocationEnabled;
  }
}
