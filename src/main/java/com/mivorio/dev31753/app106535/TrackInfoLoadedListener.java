/*
 * Receives loaded metadata for an item. It removes dialog 3, clears the pending task and item, and
 * fills the podcast's track-info fields from the item and the metadata before setting
 * showingTrackInfo and showing dialog 2. It then logs an analytics event.
 */
package com.mivorio.dev31753.app106535;

final class TrackInfoLoadedListener implements MetadataCallback
{
    final Podcast7212 podcast;
    final AudioItem item;

    TrackInfoLoadedListener(Podcast7212 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackMetadata metadata)
    {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();

        // A null result still shows dialog 2, with empty artist, album and year instead of nulls.
        if(metadata != null)
        {
            this.podcast.trackInfoArtist = metadata.getArtist();
            this.podcast.trackInfoAlbum = metadata.getAlbum();
            this.podcast.trackInfoYear = metadata.getYear();
        }
        else
        {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }

        this.podcast.trackInfoShoutcast = "";

        this.podcast.trackInfoDescription = this.item.getDescription();

        this.podcast.showingTrackInfo = true;

        // The pending item is cleared here, after the fields are filled and before showDialog(2).
        this.podcast.gettingTrackInfoItem = null;
        this.podcast.showDialog(2);

        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");

        return;
    }
}
