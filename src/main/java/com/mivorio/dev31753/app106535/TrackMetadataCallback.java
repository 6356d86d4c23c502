/*
 * Fills the track info of a Podcast7207 from tag metadata for one AudioItem, then shows dialog id
 * 2.
 */
package com.mivorio.dev31753.app106535;

final class TrackMetadataCallback implements MetadataCallback {
    final Podcast7207 podcast;
    final AudioItem item;

    TrackMetadataCallback(Podcast7207 podcast, AudioItem item) {
        super();
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year rather than keeping values from an earlier
        // track.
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

        // The status text is blanked on this path; TrackInfoCallback is the one that fills it.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.showingTrackInfo = true;
        // The item is cleared only after every field is set, just before the dialog is shown.
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
