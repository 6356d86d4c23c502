package com.mivorio.dev31753.app106535;

/**
 * Chrome client for Html5529 whose geolocation answer follows the owner's geolocation field; the
 * byte argument is unused.
 */
final class Html5529WebChromeClient extends AssetWebChromeClient {

  final Html5529 owner;

  Html5529WebChromeClient(final Html5529 owner, final byte unused) {
    this.owner = owner;
  }

  @Override
  boolean isGeolocationEnabled() {
    return owner.geolocation;
  }
}
