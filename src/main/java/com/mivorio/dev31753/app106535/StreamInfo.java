/*
 * Carries a stream's title and station name, both defaulting to empty strings.
 */
package com.mivorio.dev31753.app106535;

final class StreamInfo {
  String title = "";
  String name = "";
}
