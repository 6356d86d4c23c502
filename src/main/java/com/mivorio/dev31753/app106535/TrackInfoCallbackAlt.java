/*
 * Turns stream metadata for one AudioItem into the track info fields of a Podcast7208, then shows
 * dialog id 2. It first removes dialog id 3 and clears trackInfoTask. When no usable metadata
 * arrives, only the item title is shown and the status text is empty. Otherwise the title carries
 * the song title and the status text lists online state, listener counts and bitrate, one per
 * line.
 */
package com.mivorio.dev31753.app106535;

final class TrackInfoCallbackAlt implements ExtendedMetadataCallback {
    final Podcast7208 podcast;
    final AudioItem item;

    TrackInfoCallbackAlt(Podcast7208 podcast, AudioItem item) {
        super();
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        // Both null and the shared empty instance take the title-only path; the empty check
        // compares references.
        if((metadata == null) || (metadata == StreamMetadata.empty())) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        }
        else {
            String lineSeparator = System.getProperty("line.separator");
            // The song title follows the item title after two line separators, so one blank line
            // separates them.
            if(metadata.getSongTitle().length() > 0) {
                StringBuilder title = new StringBuilder();
                title.append(this.item.getTitle());
                title.append(lineSeparator);
                title.append(lineSeparator);
                title.append(metadata.getSongTitle());
                this.podcast.trackInfoTitle = title.toString();
            }
            else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }

            StringBuilder info = new StringBuilder();
            String status;
            // Any nonzero online status selects the online string.
            if(metadata.getOnlineStatus() != 0) {
                status = this.podcast.getString(R.string.metadata_status_online);
            }
            else {
                status = this.podcast.getString(R.string.metadata_status_offline);
            }

            info.append(status);
            info.append(lineSeparator);
            Podcast7208 activity = this.podcast;
            // Current and unique listener counts fill one format string, in that order.
            Object[] formatArgs = new Object[2];
            formatArgs[0] = Integer.valueOf(metadata.getCurrentListeners());
            formatArgs[1] = Integer.valueOf(metadata.getUniqueListeners());
            info.append(activity.getString(R.string.metadata_current_listeners, formatArgs));
            info.append(lineSeparator);
            info.append(this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}));
            info.append(lineSeparator);
            info.append(this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}));
            info.append(lineSeparator);
            activity = this.podcast;
            formatArgs = new Object[1];
            formatArgs[0] = Integer.valueOf(metadata.getBitrate());
            info.append(activity.getString(R.string.metadata_bitrate, formatArgs));
            this.podcast.trackInfoShoutcast = info.toString();
        }

        // Artist, album and year are blanked because stream metadata has none of them.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.showingTrackInfo = true;
        // This clears pendingTrackInfoItem, the Podcast7208 field that marks a pending request.
        this.podcast.pendingTrackInfoItem = null;
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
