/*
 * Callback for the Podcast7212 stream statistics request. It fills the screen's track-info fields
 * from the result, marks the request finished, shows the info dialog and records an analytics
 * event.
 */
package com.mivorio.dev31753.app106535;

/**
 * Fills the Podcast7212 track-info dialog from a live stream's statistics; without them the item's
 * own title is shown with an empty stream-details block.
 */
final class RemoteTrackInfoLoadedListener implements ExtendedMetadataCallback {
    final Podcast7212 podcast;
    final AudioItem item;

    RemoteTrackInfoLoadedListener(Podcast7212 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        podcast.removeDialog(3);
        // The task reference and gettingTrackInfoItem are both cleared, marking the request as
        // finished.
        podcast.trackInfoTask = null;
        String nl = System.getProperty("line.separator");
        // empty() is compared by identity, so only that instance or null takes the fallback.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            // A non-empty song title goes after the item title and a blank line.
            podcast.trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.getTitle() + nl + nl + metadata.getSongTitle() : item.getTitle();
            // Each statistic gets its own line, starting with online or offline depending on
            // getOnlineStatus.
            podcast.trackInfoShoutcast = podcast.getString(metadata.getOnlineStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
                    + podcast.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + nl
                    + podcast.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl
                    + podcast.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl
                    + podcast.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        // Artist, album and year are always blank in this dialog.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.showingTrackInfo = true;
        podcast.gettingTrackInfoItem = null;
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
