package com.mivorio.dev31753.app106535;

/** Receives the tags read by MetadataLoadTask or StreamTrackInfoTask. */
interface MetadataCallback {
    void onMetadataLoaded(TrackMetadata metadata);
}
