/*
 * Chrome client for Html5490 whose geolocation answer follows the owner's geolocationEnabled flag.
 */
package com.mivorio.dev31753.app106535;

final class Html5490ChromeClient extends AssetWebChromeClient {

  final Html5490 owner;

  Html5490ChromeClient(final Html5490 owner) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    return owner.geolocationEnabled;
  }
}
