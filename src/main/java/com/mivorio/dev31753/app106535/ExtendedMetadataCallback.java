package com.mivorio.dev31753.app106535;

/** Receives the stream statistics read by RemoteTrackInfoTask. */
interface ExtendedMetadataCallback {
    void onMetadataReceived(StreamMetadata metadata);
}
