/*
 * Chrome client for Html5527 whose geolocation answer follows the owner's geolocationEnabled flag.
 */
package com.mivorio.dev31753.app106535;

final class Html5527ChromeClient extends AssetWebChromeClient {

  final Html5527 owner;

  Html5527ChromeClient(final Html5527 owner) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    return owner.geolocationEnabled;
  }
}
