package com.mivorio.dev31753.app106535;

public interface MetadataListener2 {
  /**
   * Handles given stream information retrieved by an IcecastMetadataTask instance.
   *
   * @param streamTitle Title of the stream.
   * @param otherInfo Name of the station.
   */
  public abstract void onStreamInfo(String streamTitle, String otherInfo);
}
