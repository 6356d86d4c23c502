/*
 * Chrome client for Html5526 whose geolocation answer follows the owner's geolocationEnabled flag.
 */
package com.mivorio.dev31753.app106535;

final class Html5526ChromeClient extends AssetWebChromeClient {

  final Html5526 owner;

  Html5526ChromeClient(final Html5526 owner) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    return owner.geolocationEnabled;
  }
}
