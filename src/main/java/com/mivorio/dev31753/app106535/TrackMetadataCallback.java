package com.mivorio.dev31753.app106535;

/**
 * Fills the track-info dialog from embedded track tags. Null metadata leaves artist, album and
 * year blank.
 */
final class TrackMetadataCallback implements MetadataCallback {
    final Podcast7207 podcast;
    final AudioItem item;

    TrackMetadataCallback(Podcast7207 podcast, AudioItem item) {
        super();
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackMetadataReceived(TrackMetadata metadata) {
        this.podcast.removeDialog(3);
        Podcast7207.clearTrackInfo(this.podcast);
        // The title always comes from the playlist item, not from the tags.
        this.podcast.trackInfoTitle = this.item.getTitle();
        if(metadata != null) {
            this.podcast.trackInfoArtist = metadata.getArtist();
            this.podcast.trackInfoAlbum = metadata.getAlbum();
            this.podcast.trackInfoYear = metadata.getYear();
        }
        else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }

        // The stream-details block only comes from stream metadata, so it is always empty here.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast7207.fillTrackInfo(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast7207.refreshTrackInfoViews(this.podcast);
        this.podcast.showDialog(2);
        Analytics.logEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
