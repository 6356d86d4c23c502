/*
 * Handles a failed track-info load for an item. It removes dialog 3 and clears the pending task
 * and item. It then fills the track-info fields with the item's title and description and empty
 * artist, album, year and shoutcast values, sets showingTrackInfo, shows dialog 2 and logs an
 * analytics event.
 */
package com.mivorio.dev31753.app106535;

final class TrackInfoErrorTask implements Runnable
{
    final Podcast7212 podcast;
    final AudioItem item;

    TrackInfoErrorTask(Podcast7212 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    public final void run()
    {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;

        this.podcast.gettingTrackInfoItem = null;

        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();

        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);

        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");

        return;
    }
}
