/*
 * Chrome client for Html5528 whose geolocation answer follows the owner's geolocationEnabled flag.
 */
package com.mivorio.dev31753.app106535;

final class Html5528ChromeClient extends AssetWebChromeClient {

  final Html5528 owner;

  Html5528ChromeClient(final Html5528 owner) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    return owner.geolocationEnabled;
  }
}
