/*
 * Turns stream metadata for one AudioItem into the track info fields of a Podcast7207, then shows
 * dialog id 2. It first removes dialog id 3 and clears trackInfoTask. With no metadata, or the
 * empty instance, only the item title is used. Otherwise the song title is added to the title and
 * a multi-line status block is built from string resources.
 */
package com.mivorio.dev31753.app106535;

final class TrackInfoCallback implements ExtendedMetadataCallback {
    final Podcast7207 podcast;
    final AudioItem item;

    TrackInfoCallback(Podcast7207 podcast, AudioItem item) {
        super();
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        // The check against StreamMetadata.empty() is by reference, so only that exact instance
        // counts as empty.
        if((metadata == null) || (metadata == StreamMetadata.empty())) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        }
        else {
            String lineSeparator = System.getProperty("line.separator");
            // For example, item title A and song title B give A, a blank line, then B; an empty
            // song title leaves just A.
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
            // Any nonzero online status counts as online.
            if(metadata.getOnlineStatus() != 0) {
                status = this.podcast.getString(R.string.metadata_status_online);
            }
            else {
                status = this.podcast.getString(R.string.metadata_status_offline);
            }

            info.append(status);
            info.append(lineSeparator);
            Podcast7207 activity = this.podcast;
            // The current-listeners string takes two arguments, in this order: current listeners,
            // then unique listeners.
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

        // Stream metadata has no artist, album or year, so these are blanked to drop values left
        // from an earlier track.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.showingTrackInfo = true;
        // trackInfoItem is cleared only after every field is set, just before the dialog is shown.
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
