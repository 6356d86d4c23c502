/*
 * Shows the track info dialog for one AudioItem with only its title and description, for when no
 * metadata could be read. It removes dialog id 3, clears the task and item, blanks the other
 * fields, sets showingTrackInfo, shows dialog id 2 and logs an error event.
 */
package com.mivorio.dev31753.app106535;

final class TrackInfoFallback implements Runnable {
    final Podcast7207 podcast;
    final AudioItem item;

    TrackInfoFallback(Podcast7207 podcast, AudioItem item) {
        super();
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
